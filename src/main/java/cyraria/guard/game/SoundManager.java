package cyraria.guard.game;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Music (one MediaPlayer) and effects (a SoundPool), from the assets: music by file name, effect
 * id n from "n.ogg". choice is the volume, 0 (silent) to 5.
 */
public class SoundManager
{
    private static SoundManager instance;
    /** The answer to the start-up sound question. */
    public boolean confirmed;
    public int choice = 3;
    MediaPlayer music;
    String musicName;
    boolean musicLoop;
    boolean musicPaused;
    SoundPool effects;
    ByteCache effectIds = new ByteCache();

    private SoundManager()
    {
    }

    public static SoundManager getInstance()
    {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    private float volume()
    {
        return choice / 5f;
    }

    /** Plays effect id once, unless the volume is 0. */
    public void play(int id)
    {
        if (choice <= 0)
            return;
        try
        {
            if (effects == null)
                effects = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            Integer sound = (Integer)effectIds.get(id);
            if (sound == null)
            {
                AssetFileDescriptor fd = MainCanvas.assetManager.openFd(id + ".ogg");
                sound = Integer.valueOf(effects.load(fd, 1));
                fd.close();
                effectIds.put(id, sound);
            }
            effects.play(sound.intValue(), volume(), volume(), 1, 0, 1f);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Stops any music and starts name (an asset file), looping if loop; silent at volume 0. */
    public void playMusic(String name, boolean loop)
    {
        stopMusic();
        musicName = name;
        musicLoop = loop;
        musicPaused = false;
        startMusic();
    }

    private void startMusic()
    {
        if (musicName == null || choice <= 0 || music != null)
            return;
        try
        {
            AssetFileDescriptor fd = MainCanvas.assetManager.openFd(musicName);
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mp.setLooping(musicLoop);
            mp.setVolume(volume(), volume());
            mp.prepare();
            mp.start();
            music = mp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void stopMusic()
    {
        if (music != null)
        {
            try
            {
                music.stop();
            }
            catch (Exception e)
            {
            }
            music.release();
            music = null;
        }
    }

    /** Starts the last music again if it is not playing. */
    public void resumeMusic()
    {
        musicPaused = false;
        startMusic();
    }

    /** Stops the music and every effect. */
    public void stopAll()
    {
        stopMusic();
        if (effects != null)
            effects.autoPause();
    }

    public void pause()
    {
        musicPaused = true;
        if (music != null && music.isPlaying())
            music.pause();
    }

    public void resume()
    {
        musicPaused = false;
        if (music != null)
            music.start();
        if (effects != null)
            effects.autoResume();
    }

    /** Once per frame: a music that has played to its end is let go. */
    public void update()
    {
        if (music != null && !musicPaused && !musicLoop && !music.isPlaying())
            stopMusic();
    }

    /** Sets the volume, 0 to 5; 0 stops the music. */
    public void setChoice(int level)
    {
        choice = level < 0 ? 0 : level > 5 ? 5 : level;
        if (choice == 0)
            stopMusic();
        else if (music != null)
            music.setVolume(volume(), volume());
        else if (!musicPaused)
            startMusic();
    }

    public void volumeDown()
    {
        setChoice(choice - 1);
    }

    public void volumeUp()
    {
        setChoice(choice + 1);
    }

    public void release()
    {
        stopMusic();
        if (effects != null)
        {
            effects.release();
            effects = null;
        }
        effectIds.clear();
    }
}
