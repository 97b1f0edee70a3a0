package galmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;

import galrora.TestGame;

import org.junit.Test;

public class SecurePreferencesTest {
    @Test
    public void valuesAreKeptAcrossInstancesAndNotStoredAsPlainText() throws Exception {
        TestGame.init();
        SecurePreferences prefs = new SecurePreferences("prefs");
        prefs.putInteger("gold", 125).putBoolean("music", false).putString("inventory", "<inventory defaultGun=\"2\"/>");
        prefs.flush();
        TestGame.restartPreferences();

        SecurePreferences again = new SecurePreferences("prefs");
        assertEquals(125, again.getInteger("gold", 0));
        assertFalse(again.getBoolean("music", true));
        assertEquals("<inventory defaultGun=\"2\"/>", again.getString("inventory", null));
        assertNull(again.getString("absent", null));
        assertEquals(7, again.getInteger("absent", 7));
        assertFalse(Gdx.app.getPreferences("prefs").get().toString().contains("gold"));
    }
}
