/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * comment data that cannot be read.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
