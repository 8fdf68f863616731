// Stand-in for the native skeleton runtime's animation state (inside the native library rslibMp):
// it keeps a clip per track and the clips queued after it, runs their time on, and tells their
// listeners of the named events and of each clip's end. The clips and their lengths come from the
// skeleton's data file.
package rs.lib.mp.spine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SpineAnimationState {
    private SpineSkeletonData data;
    private final Map<Integer, SpineTrackEntry> current = new TreeMap<>();
    private final Map<Integer, Deque<SpineTrackEntry>> queued = new TreeMap<>();

    SpineAnimationState(SpineSkeletonData data) {
        this.data = data;
    }

    void setData(SpineSkeletonData data) {
        this.data = data;
        clearTracks();
    }

    public boolean hasAnimation(String name) {
        return data.hasClip(name);
    }

    /** Plays the clip on the track now, in place of what plays there and what is queued. */
    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        if (!data.hasClip(name)) {
            return SpineTrackEntry.NULL;
        }
        SpineTrackEntry entry = data.createEntry(name, loop);
        queue(track).clear();
        current.put(track, entry);
        return entry;
    }

    /** Queues the clip on the track, to play the delay in seconds after the clip before it ends. */
    public SpineTrackEntry addAnimation(int track, String name, boolean loop, float delay) {
        if (!data.hasClip(name)) {
            return SpineTrackEntry.NULL;
        }
        SpineTrackEntry entry = data.createEntry(name, loop);
        entry.setDelay(delay);
        if (current.get(track) == null) {
            current.put(track, entry);
        } else {
            queue(track).add(entry);
        }
        return entry;
    }

    /** Empties the track: nothing plays there until a clip is set or added. */
    public void setEmptyAnimation(int track, float mixDuration) {
        queue(track).clear();
        current.remove(track);
    }

    public SpineTrackEntry getCurrent(int track) {
        return current.get(track);
    }

    public void clearTracks() {
        current.clear();
        queued.clear();
    }

    private Deque<SpineTrackEntry> queue(int track) {
        return queued.computeIfAbsent(track, t -> new ArrayDeque<>());
    }

    /** Runs the tracks on by the seconds; a queued clip takes over when the one before it ends. */
    void update(float seconds) {
        List<Integer> tracks = new ArrayList<>(current.keySet());
        for (int track : tracks) {
            SpineTrackEntry entry = current.get(track);
            if (entry == null) {
                continue;
            }
            entry.advance(this, seconds);
            Deque<SpineTrackEntry> next = queued.get(track);
            if (current.get(track) == entry && next != null && !next.isEmpty()) {
                if (entry.isComplete() && entry.getTrackTime() >= next.peek().getDelay()) {
                    current.put(track, next.poll());
                }
            }
        }
    }
}
