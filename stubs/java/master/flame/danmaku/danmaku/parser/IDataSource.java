/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * the raw comment data a loader hands to a parser.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
