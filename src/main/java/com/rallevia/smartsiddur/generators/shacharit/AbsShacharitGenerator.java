package com.rallevia.smartsiddur.generators.shacharit;

import com.rallevia.smartsiddur.generators.TfilaGenerator;
import com.rallevia.smartsiddur.model.TfilaRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Base for the shacharit parts; each subclass appends to lists owned by the caller and does not
 * own them.
 */
public abstract class AbsShacharitGenerator extends TfilaGenerator {

  protected ArrayList<TfilaRow> rows2;
  protected LinkedHashMap<Integer, String> rowTitles;

  public AbsShacharitGenerator(ArrayList<TfilaRow> rows, LinkedHashMap<Integer, String> rowTitles) {
    super();
    // Stored by reference, so additions here show up in the caller's rows and menu.
    this.rows2 = rows;
    // The parts that append to the inherited rows (Shachar, Shma, Torah reading) reach it too.
    this.rows = rows;
    this.rowTitles = rowTitles;
  }

}
