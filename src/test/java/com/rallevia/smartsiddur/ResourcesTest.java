/*
 * Checks the app's resources against the code that uses them, under Robolectric. One test inflates
 * every file in the layout folder into a new parent view. The other scans each Java source under
 * src/main/java with a regular expression for calls that format a string resource and counts the
 * arguments each call passes. It then formats that resource with that many placeholder strings and
 * checks that every one appears. Both tests read source folders by relative path, so they run from
 * the module root.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The resources the code uses: every layout inflates, every format string fits its callers. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void everyLayoutInflates() {
    Context activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    File[] layouts = new File("src/main/res/layout").listFiles();
    // The count floor fails the test when the folder is found but nearly empty, instead of letting
    // it pass with nothing inflated.
    assertTrue(layouts.length > 20);
    for (File layout : layouts) {
      String name = layout.getName().replace(".xml", "");
      // The id is looked up by file name. Inflating into a new FrameLayout gives each root real
      // layout params from a parent.
      int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
      assertNotNull(name, LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), true));
    }
  }

  /**
   * Each string the code formats, given as many arguments as its caller passes (read from the
   * sources: getString(R.string.x, args...) and String.format(...getString(R.string.x), args...)),
   * formats without error and shows every argument.
   */
  @Test
  public void everyFormattedStringTakesItsCallersArguments() throws Exception {
    Map<String, Integer> callers = new TreeMap<>();
    // Group 2 captures the name in String.format(...getString(R.string.x), ...) and group 3 the
    // name in getString(R.string.x, ...). Both forms need a trailing comma, so calls with no
    // arguments don't match, and m.end() falls just after that comma.
    Pattern call = Pattern.compile(
        "(String\\.format\\(\\s*[\\w.()]*?getString\\(R\\.string\\.(\\w+)\\)"
            + "|getString\\(R\\.string\\.(\\w+)\\s*),");
    List<File> sources = new ArrayList<>();
    try (Stream<java.nio.file.Path> files = Files.walk(new File("src/main/java").toPath())) {
      files.filter(f -> f.toString().endsWith(".java")).forEach(f -> sources.add(f.toFile()));
    }
    for (File source : sources) {
      String code = new String(Files.readAllBytes(source.toPath()));
      Matcher m = call.matcher(code);
      while (m.find()) {
        String name = m.group(2) != null ? m.group(2) : m.group(3);
        // A name used in several places keeps the count from the last match read, in the order
        // Files.walk returns the files.
        callers.put(name, countArguments(code, m.end()));
      }
    }
    // The floor of 50 keeps a pattern that matches almost nothing from passing.
    assertTrue(callers.size() > 50);
    Context app = Robolectric.buildActivity(MainActivity.class).get();
    for (Map.Entry<String, Integer> caller : callers.entrySet()) {
      int id = app.getResources().getIdentifier(caller.getKey(), "string", app.getPackageName());
      String template = app.getString(id);
      Object[] args = new Object[caller.getValue()];
      for (int i = 0; i < args.length; i++) {
        // Placeholders are numbered, for example <arg1> and <arg2> for two arguments, so a
        // template that repeats one and skips another fails the contains check.
        args[i] = "<arg" + (i + 1) + ">";
      }
      String text = String.format(template, args);
      for (Object arg : args) {
        assertTrue(caller.getKey() + " drops " + arg + ": " + template, text.contains((String) arg));
      }
      // Once the positional %n$s specifiers are removed, no % may remain. So %s, %d or %% fail,
      // while "%1$s of %2$s" leaves " of " and passes.
      assertEquals(caller.getKey(), template.replaceAll("%\\d\\$s", "").contains("%"), false);
    }
  }

  /** The arguments after a comma up to the call's closing parenthesis; new Object[]{...} counts its items. */
  private static int countArguments(String code, int from) {
    // count starts at 1 because the text begins just after a comma, and each comma at depth 0 adds
    // one. Brackets raise the depth, so their inner commas don't count. The first closer at depth
    // 0 ends the call. For example, " a, f(b, c))" counts 2: one comma at depth 0, then the ')' of
    // f brings the depth back to 0 and the next ')' ends the call.
    int depth = 0;
    int count = 1;
    boolean inString = false;
    for (int i = from; i < code.length(); i++) {
      char c = code.charAt(i);
      if (inString) {
        // A quote ends the string unless the character before it is a backslash.
        inString = c != '"' || code.charAt(i - 1) == '\\';
      } else if (c == '"') {
        inString = true;
      } else if (c == '(' || c == '{' || c == '[') {
        depth++;
      } else if ((c == ')' || c == '}' || c == ']') && depth-- == 0) {
        String args = code.substring(from, i).trim();
        // When the only argument is new Object[]{...}, the items in its braces are counted
        // instead. The count restarts just past the first '{' after from, and its closing brace
        // ends that count.
        if (count == 1 && args.startsWith("new Object[]")) {
          return countArguments(code, code.indexOf('{', from) + 1);
        }
        return count;
      } else if (c == ',' && depth == 0) {
        count++;
      }
    }
    // If no closer is found before the end of the code, the commas counted so far are returned.
    return count;
  }
}
