// Stand-in for the device-id library com.device.utdid (not served): read(Context) gives this
// install's device id, a random UUID made once and kept in the app's files folder.
package com.device.utdid;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class UtdidReader {

    private UtdidReader() {}

    public static synchronized String read(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "utdid");
        if (file.isFile()) {
            byte[] data = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int n = in.read(data);
                return new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8);
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        }
        return id;
    }
}
