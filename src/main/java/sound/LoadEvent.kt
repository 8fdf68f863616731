package sound

/** A SoundPool load finished: the sample id and its status, 0 for success. */
class LoadEvent(val id: Int, val status: Int)
