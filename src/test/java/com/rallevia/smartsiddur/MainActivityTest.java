/*
 * Starts MainActivity under Robolectric with no place chosen. It then checks that a
 * LocationAutocompleteFragment is attached under the tag "location", while the navigation line of
 * the rendered screen still offers the Shacharit and Zmanim entries.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rallevia.smartsiddur.fragments.LocationAutocompleteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startWithNoPlaceOpensTheSearchBesideTheNavigation() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("location"));
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("location")
        instanceof LocationAutocompleteFragment);
    // Start.screen renders the activity as text lines; get() fails the test when no line begins
    // with "Navigation:".
    String navigation = Start.screen(activity).stream()
        .filter(line -> line.startsWith("Navigation:")).findFirst().get();
    assertTrue(navigation, navigation.contains("[Shacharit]") && navigation.contains("[Zmanim]"));
  }
}
