package com.rallevia.smartsiddur.generators;

import com.rallevia.smartsiddur.model.TfilaRow;

import java.util.ArrayList;

/**
 * Interface to use by all generators of the menu
 */
public interface RowGenerator {
	
	/**
	 * The interface of the menu generator, have only one method: generate
	 * @return the generated rows
	 */
	public ArrayList<TfilaRow> generate();

}
