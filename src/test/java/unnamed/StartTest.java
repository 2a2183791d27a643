package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: GIM in the headless host shows the sign-in form with its fields and soft keys. */
public class StartTest {
    @Test
    public void startsToTheSignInForm() throws Exception {
        GimHost.startMidlet();
        GimHost.awaitTop(AutoSignInForm.class);
        GimHost.awaitText(GimHost.text(1070));
        String shown = GimHost.shownTexts();
        for (int id : new int[] {1219, 1070}) {
            assertTrue(id + " in " + shown, shown.indexOf(GimHost.text(id)) >= 0);
        }
    }
}
