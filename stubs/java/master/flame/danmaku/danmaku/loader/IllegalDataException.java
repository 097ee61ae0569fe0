package master.flame.danmaku.danmaku.loader;

/**
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry): comment data that cannot be read.
 */
public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
