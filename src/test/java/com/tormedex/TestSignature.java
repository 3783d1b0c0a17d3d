/*
 * Reads the project.cer resource from the test classpath into a Signature. It then sets that
 * Signature as the only entry in the package info's signature array for the app's own package, and
 * returns it to the caller.
 */
package com.tormedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 宿主的一部分：安装过的 APK 带着签名证书，Robolectric 的包没有。这里像安装时一样给应用包装上
 * 本项目自己的证书（project.cer，项目自建的自签名证书），签名检查照常运行
 */
public class TestSignature {

    public static Signature install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = TestSignature.class.getResourceAsStream("project.cer");
        byte[] buf = new byte[1024];
        // Copies the resource in 1024-byte chunks and stops when read returns -1 at the end of the
        // stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // The Signature wraps the whole certificate file exactly as read.
        Signature signature = new Signature(out.toByteArray());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        return signature;
    }
}
