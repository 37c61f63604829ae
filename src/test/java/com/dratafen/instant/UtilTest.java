package com.dratafen.instant;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void fileMD5IsTheHexDigestOfTheBytes() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", Util.fileMD5(file.getAbsolutePath()));
    }

    @Test
    public void fileUriGivesItsOwnPath() throws Exception {
        File file = File.createTempFile("sound", ".mp3");
        assertEquals(file.getAbsolutePath(), Util.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
    }
}
