/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * reads comment data from a stream and hands it on as a data source.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    IDataSource<?> getDataSource();

    void load(InputStream stream) throws IllegalDataException;
}
