/*
 * Browses the catalog of other games, with each test starting from the selection and view the
 * previous one left, so the name order fixed above matters. The catalog's private fields are read
 * by reflection to check the selected row and the list and detail scrolling. A gift order is
 * checked through the emulator's SMS outbox, and the last test calls the phone number check
 * directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import pl.calmetix.dwojki.DwojkiGame;

/** The tests browse one catalog in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatalogTest {

  private static GameView view;
  private static GameCatalogScreen catalog;

  @BeforeClass
  public static void openCatalog() {
    DwojkiGame game = Emulator.start();
    view = game.view;
    // MenuScreen's Up wraps around, which is how the two presses reach this entry. Fire on it
    // switches to the catalog through the event thread, hence the wait.
    Emulator.press(view, -1, -1, -5); // Other Games
    Emulator.waitUntil(() -> view.currentScreen instanceof GameCatalogScreen);
    catalog = (GameCatalogScreen) view.currentScreen;
  }

  /**
   * Reads a private field of the catalog by name. Primitives come back boxed, so the assertions
   * compare them with boxed literals or unbox them.
   */
  private static Object field(String name) throws Exception {
    Field field = GameCatalogScreen.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(catalog);
  }

  @Test
  public void a_listWrapsAndScrollsJustEnoughToShowTheSelectedRow() throws Exception {
    Emulator.press(view, -1); // up from the first row
    // Up from row 0 wraps to the last of 27 rows, index 26.
    assertEquals(26, field("selectedIndex"));
    int bottomBarTop = (Integer) field("bottomBarTop");
    // The expected offset is 40 + (index + 1) * 50 less bottomBarTop. That is 1390 - bottomBarTop
    // for index 26 and 340 - bottomBarTop for index 5 below.
    assertEquals(40 + 27 * 50 - bottomBarTop, field("scrollOffset"));
    Emulator.press(view, -2);
    assertEquals(0, field("selectedIndex"));
    // Down wraps back to row 0, whose offset is 0.
    assertEquals(0, field("scrollOffset"));
    Emulator.press(view, -2, -2, -2, -2, -2);
    assertEquals(40 + 6 * 50 - bottomBarTop, field("scrollOffset"));
  }

  @Test
  public void b_detailOpensScrollsAndGoesBackToTheList() throws Exception {
    // Six Up presses from index 5 go 4, 3, 2, 1, 0 and wrap to 26.
    Emulator.press(view, -1, -1, -1, -1, -1, -1); // up to the last row, with a long description
    ((Image[]) field("itemIcons"))[26] = null; // as an icon that failed to load
    Emulator.press(view, -5);
    assertTrue((Boolean) field("showingDetail"));
    Emulator.press(view, -2);
    Emulator.pause(300);
    // One Down scrolls the detail to -40; the pause lets the scroll settle before the read.
    assertEquals(-40, field("detailScroll"));
    Emulator.press(view, -1);
    Emulator.pause(300);
    assertEquals(0, field("detailScroll"));
    // -7 leaves the detail for the list on the same catalog screen.
    Emulator.press(view, -7);
    assertFalse((Boolean) field("showingDetail"));
    assertTrue(view.currentScreen == catalog);
  }

  @Test
  public void c_giftAsksAgainForAWrongNumberAndSendsToAValidOne() throws Exception {
    Connection.outbox.removeAllElements();
    // Row 26 is still selected from the previous test: the first Fire opens its detail and the
    // second the order dialog.
    Emulator.press(view, -5, -5); // detail, then the order dialog
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 1);
    Emulator.press(view, -4, -5); // Wyślij prezent
    Emulator.waitUntil(() -> view.display.getCurrent() == view.textBox);
    view.textBox.setString("12345");
    // Calls the view's command handler as the OK command of the text box would.
    view.commandAction(view.okCommand, view.textBox);
    // Five digits are no phone number by isPhoneNumber, so a dialog of kind 2 is expected instead
    // of a send.
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 2);
    Emulator.press(view, -5); // Ok: asked again with the same text
    Emulator.waitUntil(() -> view.display.getCurrent() == view.textBox);
    assertEquals("12345", view.textBox.getString());

    view.textBox.setString("501234567");
    view.commandAction(view.okCommand, view.textBox);
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 4);
    // The entered nine digits go out with +48 in front of them.
    assertEquals("730838369|+48501234567:J2MEORDER#ROBALE#GRA2048", Connection.outbox.elementAt(0));
    Emulator.press(view, -4, -5); // No
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 3);
    Emulator.press(view, -5);
    Emulator.waitUntil(() -> !view.hasEffect());
  }

  @Test
  public void d_phoneNumbersAreNineDigitsOrPlus48AndNine() {
    assertTrue(ContentSmsMidlet.isPhoneNumber("501234567"));
    assertTrue(ContentSmsMidlet.isPhoneNumber("+48501234567"));
    // Eight and ten digits fail the length check. With +49 there is no prefix, so all twelve
    // characters count. A letter fails the digit check.
    assertFalse(ContentSmsMidlet.isPhoneNumber("50123456"));
    assertFalse(ContentSmsMidlet.isPhoneNumber("5012345678"));
    assertFalse(ContentSmsMidlet.isPhoneNumber("+49501234567"));
    assertFalse(ContentSmsMidlet.isPhoneNumber("50123456a"));
  }
}
