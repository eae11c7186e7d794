package cyraria.guard.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's script runner. A script is the UTF-8 text file /script/<name>, one step per line:
 * the step's word, then its arguments separated by blanks (the text of say, ask and choose is
 * the rest of the line). Empty lines and lines starting with # are skipped; ":name" marks a label.
 *
 *   say TEXT                   notice dialog; goes on when it is closed
 *   ask TEXT                   yes/no dialog; result = 0 yes, 1 no
 *   choose PROMPT|A|B...       choice list; result = the chosen row
 *   if A OP B LABEL            jump when the condition holds (A and B: a number or a variable;
 *                              OP: == != < <= > >=)
 *   goto LABEL                 jump
 *   set VAR N                  sets a game variable
 *   reward TYPE N              Hero.applyReward (8 exp, 9 gold, 10 merit), with a message
 *   item ID [N]                gives N (1) items and shows the item-obtained notice; goes on
 *                              when it is closed
 *   game shooter|dice [MODE]   opens a mini-game; goes on when it reports 300
 *   buy MODE                   opens the purchase panel (BigSmsGuard mode); goes on when it closes
 *   move hero|NPC X Y [X Y]..  walks the actor through the points; goes on when it arrives
 *   wait N                     waits N frames
 *   map NAME X Y               loads map NAME and puts the hero at X, Y
 *   npc NAME ROLE LEVEL X Y [TALK] [hostile]   puts an NPC on the map (TALK: its talk script, -
 *                              for none)
 *   learn SKILL                the hero learns skill 0-4 (Hero.learnSkill)
 *   upgrade SKILL              raises a learned skill one level, up to 3 (Hero.upgradeSkill)
 *   arrow                      skill 4's arrow (Hero.fireArrow), which ends the skill
 *   object SPRITE SEQ X Y SCRIPT         puts a usable object on the map
 *   trigger COL ROW SCRIPT     the script runs when the hero stands on that cell (- removes it;
 *                              a trigger fires again while the hero stays, so a script that
 *                              should run once removes its own)
 *   mission ID start|done      starts a mission (the mission bar shows the active main one)
 *                              or completes it
 *   save                       writes the game into the save record
 *   end                        ends the script
 *
 * The result of the last dialog, choice, mini-game or purchase is the variable "result".
 */
public class Script
{
    static Hashtable cache = new Hashtable();
    static final String[] OPS = {"==", "!=", "<", "<=", ">", ">="};

    String name;
    /** Started and not yet at its end. */
    boolean running;
    /** Stays set as the scene's pendingEvent after it has been fired. */
    boolean persistent;
    /** 47 while a yes/no question waits: PopupMenu then answers with 0 (yes) or 1 (no). */
    int type;
    String[][] steps;
    Hashtable labels = new Hashtable();
    int pc;
    boolean waiting;
    int waitTicks;
    boolean hostsScreen;

    public Script(String name)
    {
        this.name = name;
        load();
    }

    /**
     * The cached script of that name, loaded on first use.
     */
    public static Script get(String name)
    {
        Script script = (Script) cache.get(name);
        if (script == null)
        {
            script = new Script(name);
            cache.put(name, script);
        }
        return script;
    }

    private void load()
    {
        Vector list = new Vector();
        try
        {
            String[] lines = split(ImageUtil.readText("/script/" + name), '\n');
            for (int i = 0; i < lines.length; i++)
            {
                String line = lines[i].trim();
                if (line.length() == 0 || line.charAt(0) == '#')
                    continue;
                if (line.charAt(0) == ':')
                {
                    labels.put(line.substring(1).trim(), Integer.valueOf(list.size()));
                    continue;
                }
                int blank = line.indexOf(' ');
                String word = blank < 0 ? line : line.substring(0, blank);
                String rest = blank < 0 ? "" : line.substring(blank + 1).trim();
                if (word.equals("say") || word.equals("ask") || word.equals("choose"))
                    list.addElement(new String[] {word, rest});
                else
                {
                    String[] args = split(rest, ' ');
                    String[] step = new String[args.length + 1];
                    step[0] = word;
                    System.arraycopy(args, 0, step, 1, args.length);
                    list.addElement(step);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        steps = new String[list.size()][];
        list.copyInto(steps);
    }

    /**
     * Splits at every separator, dropping empty parts.
     */
    static String[] split(String text, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++)
        {
            if (i == text.length() || text.charAt(i) == separator)
            {
                String part = text.substring(start, i).trim();
                if (part.length() > 0)
                    parts.addElement(part);
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public void reset()
    {
        pc = 0;
        running = false;
        waiting = false;
        waitTicks = 0;
        type = 0;
    }

    /**
     * Runs from the first step until a step waits or the script ends.
     */
    public void start()
    {
        reset();
        running = true;
        execute();
    }

    /**
     * The per-frame step: counts a wait down and goes on once nothing holds the script.
     */
    public void run()
    {
        if (!running)
            return;
        if (waitTicks > 0 && --waitTicks == 0)
            waiting = false;
        execute();
    }

    /**
     * The callback: a dialog, choice, mini-game (300), purchase (200 or 0) or walk reports its end.
     * The code becomes the variable "result"; the script goes on at its next per-frame run.
     */
    public void run(int code, int arg, Object data)
    {
        // A hosted mini-game goes on only at its end (300): a purchase made inside it (200) leaves
        // it open.
        if (!running || !waiting || waitTicks > 0 || hostsScreen && code != 300)
            return;
        Game.setVar("result", code);
        type = 0;
        waiting = false;
        if (hostsScreen)
        {
            hostsScreen = false;
            Game.scene.screenDone = true;
        }
    }

    public void stop()
    {
        running = false;
        waiting = false;
        type = 0;
        if (hostsScreen)
        {
            hostsScreen = false;
            Game.scene.screenDone = true;
        }
    }

    public boolean isFinished()
    {
        return !running;
    }

    private void execute()
    {
        while (running && !waiting)
        {
            if (pc >= steps.length)
            {
                running = false;
                break;
            }
            try
            {
                step(steps[pc++]);
            }
            catch (Exception e)
            {
                System.out.println("script " + name + " step " + pc + ": " + e);
                e.printStackTrace();
            }
        }
    }

    private void step(String[] s)
    {
        String word = s[0];
        GameScene2 scene = Game.scene;
        if (word.equals("say"))
        {
            scene.dialogBox.showNotice(s[1].toCharArray());
            waiting = true;
        }
        else if (word.equals("ask"))
        {
            type = 47;
            scene.dialogBox.showConfirm(s[1].toCharArray());
            waiting = true;
        }
        else if (word.equals("choose"))
        {
            String[] parts = split(s[1], '|');
            StringBuffer text = new StringBuffer();
            int[] items = new int[parts.length - 1];
            for (int i = 1; i < parts.length; i++)
            {
                text.append(parts[i]);
                items[i - 1] = parts[i].length();
            }
            scene.dialogBox.showList(text.toString().toCharArray(), parts[0].toCharArray(), items);
            waiting = true;
        }
        else if (word.equals("if"))
        {
            if (condition(s[1], s[2], s[3]).getValue() > 0)
                jump(s[4]);
        }
        else if (word.equals("goto"))
            jump(s[1]);
        else if (word.equals("set"))
            Game.setVar(s[1], Integer.parseInt(s[2]));
        else if (word.equals("reward"))
        {
            int rewardType = Integer.parseInt(s[1]);
            int amount = Integer.parseInt(s[2]);
            Game.hero.applyReward(rewardType, amount);
            scene.showMessage("获得" + Game.hero.describeReward(rewardType, amount));
        }
        else if (word.equals("item"))
        {
            short id = Short.parseShort(s[1]);
            int count = s.length > 2 ? Integer.parseInt(s[2]) : 1;
            Game.hero.addItemsById(id, count);
            scene.dialogBox.showItem(true, Game.getItemInfo(id), 0, count);
            waiting = true;
        }
        else if (word.equals("mission"))
        {
            Note note = MissionManager.getInstance().getMission(Short.parseShort(s[1]));
            note.active = s[2].equals("start");
            note.visible = true;
        }
        else if (word.equals("game"))
        {
            Screen screen = s[1].equals("dice") ? new DiceGameScreen() : new GameScreen();
            if (s.length > 2)
                screen.setMode(Integer.parseInt(s[2]));
            scene.currentScript = this;
            scene.openScreen(screen);
            hostsScreen = true;
            waiting = true;
        }
        else if (word.equals("buy"))
        {
            Game.smsGuard.listener = this;
            Game.smsGuard.enterMode(Integer.parseInt(s[1]));
            waiting = Game.smsGuard.isBusy();
        }
        else if (word.equals("move"))
        {
            WalkingActor actor = World.getInstance().findActor(s[1]);
            int n = (s.length - 2) / 2;
            int[] xs = new int[n];
            int[] ys = new int[n];
            for (int i = 0; i < n; i++)
            {
                xs[i] = Integer.parseInt(s[2 + i * 2]);
                ys[i] = Integer.parseInt(s[3 + i * 2]);
            }
            if (actor != null && n > 0)
            {
                actor.startPath(this, xs, ys);
                waiting = true;
            }
        }
        else if (word.equals("wait"))
        {
            waitTicks = Integer.parseInt(s[1]);
            waiting = waitTicks > 0;
        }
        else if (word.equals("map"))
            World.getInstance().loadMap(s[1], Integer.parseInt(s[2]), Integer.parseInt(s[3]));
        else if (word.equals("npc"))
        {
            Script talk = s.length > 6 && !s[6].equals("-") ? new Script(s[6]) : null;
            World.getInstance().spawnNpc(s[1], Short.parseShort(s[2]), Integer.parseInt(s[3]),
                    Integer.parseInt(s[4]), Integer.parseInt(s[5]), talk, s.length > 7 && s[7].equals("hostile"));
        }
        else if (word.equals("learn"))
            Game.hero.learnSkill(Integer.parseInt(s[1]));
        else if (word.equals("upgrade"))
            Game.hero.upgradeSkill(Integer.parseInt(s[1]));
        else if (word.equals("arrow"))
            Game.hero.fireArrow();
        else if (word.equals("object"))
            World.getInstance().addScene(Short.parseShort(s[1]), Short.parseShort(s[2]),
                    Integer.parseInt(s[3]), Integer.parseInt(s[4]), new Script(s[5]));
        else if (word.equals("trigger"))
        {
            int col = Integer.parseInt(s[1]);
            int row = Integer.parseInt(s[2]);
            if (s[3].equals("-"))
                Game.map.markers.remove(col << 8 | row);
            else
                Game.map.putMarker(new Script(s[3]), col, row);
        }
        else if (word.equals("save"))
            scene.saveGame();
        else if (word.equals("end"))
            running = false;
        else
            System.out.println("script " + name + ": unknown step " + word);
    }

    private void jump(String label)
    {
        Integer target = (Integer) labels.get(label);
        if (target != null)
            pc = target.intValue();
    }

    /**
     * Builds the condition in the stream form Condition.read reads: left operand, s16 op, right
     * operand, each operand an s16 type (0 constant, 1 variable) and its payload.
     */
    static Condition condition(String left, String op, String right)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            writeOperand(out, left);
            int code = 0;
            while (code < OPS.length && !OPS[code].equals(op))
                code++;
            out.writeShort(code);
            writeOperand(out, right);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        ByteReader reader = new ByteReader();
        reader.setData(bytes.toByteArray());
        Condition condition = new Condition();
        condition.read(reader);
        return condition;
    }

    private static void writeOperand(DataOutputStream out, String token) throws IOException
    {
        try
        {
            int value = Integer.parseInt(token);
            out.writeShort(0);
            out.writeInt(value);
        }
        catch (NumberFormatException e)
        {
            out.writeShort(1);
            out.writeUTF(token);
        }
    }
}
