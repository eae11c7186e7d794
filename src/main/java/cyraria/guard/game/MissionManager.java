/*
 * Holds the mission Notes loaded once from the /m.mission resource and answers queries over them.
 * getInstance creates the single instance on first use, which triggers the load, and later calls
 * share the same cache. The query methods scan the cache in index order and pick notes by their
 * active and visible flags and by type, with type 1 notes serving the mission-bar queries and type
 * 2 grouped separately in getVisibleMissions. readAll and writeAll stream each note's state in
 * that same index order.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MissionManager//任务管理器
{
    private static MissionManager instance = null;
    ByteCache missions;

    private MissionManager() {
        loadMissions();
    }

    public static MissionManager getInstance() {
        if (instance == null) {
            instance = new MissionManager();
        }

        return instance;
    }

    private void loadMissions()//加载任务
    {
        DataInputStream in = null;
        try {
            in = ImageUtil.openResource("/m.mission");
            // The resource is an int count followed by that many Note records, each keyed in the
            // cache by its id cut to a short.
            int count = in.readInt();
            missions = new ByteCache(count);

            for (int i = 0; i < count; ++i) {
                Note note = new Note();
                note.load(in);
                missions.put((short) note.id, note);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception closing) {
            }
        }

    }

    public Note getMission(short missionID) {
        return missions.get(missionID) == null ? null : (Note) missions.get(missionID);
    }

    public void readAll(DataInputStream in) {
        // Reads one state block per note in index order, so the stream must come from writeAll
        // over the same set of missions or states land on the wrong notes.
        int count = missions.size();

        for (int i = 0; i < count; ++i) {
            ((Note) missions.valueAt(i)).readState(in);
        }

    }

    public void writeAll(DataOutputStream out) {
        int count = missions.size();

        for (int i = 0; i < count; ++i) {
            ((Note) missions.valueAt(i)).writeState(out);
        }

    }

    public void resetAll() {
        int count = missions.size();

        for (int i = 0; i < count; ++i) {
            ((Note) missions.valueAt(i)).reset();
        }

    }

    //获取当前任务栏的任务信息
    public int[] getActiveMissionData() {
        // Returns the data of the first active type 1 note in index order, or null when none is
        // active.
        int count = missions.size();

        for (int i = 0; i < count; ++i) {
            Note note = (Note) missions.valueAt(i);
            if (note.active && note.getType() == 1) {
                return note.missionData;
            }
        }

        return null;
    }

    //获取任务栏任务以外的任务信息
    public int[][] getInactiveMissionData() {
        int count = missions.size();

        // The first pass counts matches to size the array exactly, and the second pass fills it in
        // the same order; no match yields null rather than an empty array.
        int n = 0;
        for (int i = 0; i < count; ++i) {
            Note note = (Note) missions.valueAt(i);
            if (!note.active && note.getType() == 1) {
                ++n;
            }
        }

        if (n == 0) {
            return null;
        } else {
            int[][] result = new int[n][];
            count = missions.size();
            int index = 0;

            for (int i = 0; i < count; ++i) {
                Note note = (Note) missions.valueAt(i);
                if (!note.active && note.getType() == 1) {
                    result[index++] = note.missionData;
                }
            }
            return result;
        }
    }

    public Note findActiveMission() {
        int count = missions.size();
        Note note = null;

        for (int i = 0; i < count; ++i) {
            note = (Note) missions.valueAt(i);
            if (note.active && note.getType() == 1) {
                return note;
            }
        }

        return null;
    }

    //任务显示（主线/支线）
    public Note[] getVisibleMissions() {
        int count = missions.size();

        int mainCount = 0;
        int sideCount = 0;
        int total = 0;
        for (int i = 0; i < count; ++i) {
            Note note = (Note) missions.valueAt(i);
            if (!note.active && note.visible) {
                ++total;
                if (note.getType() == 2) {
                    ++sideCount;
                } else if (note.getType() == 1) {
                    ++mainCount;
                }
            }
        }

        // Type 1 notes come first, then type 2 notes, each keeping cache order; e.g. inactive
        // visible notes side A, main B, side C give [B, A, C].
        if (total == 0) {
            return null;
        } else {
            Note[] sideMissions = new Note[sideCount];
            Note[] mainMissions = new Note[mainCount];
            count = missions.size();
            int mainIndex = 0;
            int sideIndex = 0;
            int visibleCount = 0;

            for (int i = 0; i < count; ++i) {
                Note note = (Note) missions.valueAt(i);
                if (!note.active && note.visible) {
                    ++visibleCount;
                    if (note.getType() == 2) {
                        sideMissions[sideIndex++] = note;
                    } else if (note.getType() == 1) {
                        mainMissions[mainIndex++] = note;
                    }
                }
            }

            Note[] result = new Note[visibleCount];
            System.arraycopy(mainMissions, 0, result, 0, mainMissions.length);
            System.arraycopy(sideMissions, 0, result, mainMissions.length, sideMissions.length);
            return result;
        }
    }
}
