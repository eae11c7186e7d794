package app.ralvorio;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The QQ game-centre session: who is signed in (through its server, service) and the game's
 * event counts reported to the game centre.
 */
public class WebSession {

    public WebService service;
    /** Event name -> summed value. */
    final Hashtable<String, Integer> stats = new Hashtable<String, Integer>();

    /** display and midlet are the MIDlet's; the session needs neither itself. */
    public WebSession(Display display, MIDlet midlet) {
        service = new WebService();
    }

    public boolean isLoggedIn() {
        return service.uin != null;
    }

    public String getName() {
        return service.nickName;
    }

    public String getUrl() {
        return service.url;
    }

    public void addStat(String name, int value) {
        Integer sum = stats.get(name);
        stats.put(name, Integer.valueOf(sum == null ? value : sum.intValue() + value));
    }
}
