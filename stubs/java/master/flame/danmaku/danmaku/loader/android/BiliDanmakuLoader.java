/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * keeps the bytes of a bilibili comment XML for the parser.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class BiliDanmakuLoader implements ILoader {
    private byte[] data;

    public void load(InputStream stream) throws IllegalDataException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalDataException(e);
        }
    }

    public IDataSource<InputStream> getDataSource() {
        return new IDataSource<InputStream>() {
            public InputStream data() {
                return data == null ? null : new ByteArrayInputStream(data);
            }
        };
    }
}
