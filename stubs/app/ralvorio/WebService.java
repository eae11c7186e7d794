// Stand-in for the QQ game-centre sign-in server that WebSession talks to, which is not part of this
// project. Nobody is ever signed in: uin, nick name and URL stay null.
package app.ralvorio;

public class WebService {

    /** The signed-in QQ number; null while nobody is signed in. */
    String uin;
    String nickName;
    String url;

    public void stop() {
        uin = null;
    }
}
