/*
 * Checks the object z builds from a session id and two temp files. The test expects c() and e() to
 * give the first file and its name, and the type to be JAVA. It expects a() to equal p0.g while
 * refusing puts and not showing later changes to p0.g. It also expects remove() to delete both
 * files, not only the first.
 */
package com.crashlytics.android.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvalidReportTest {

    @Test
    public void reportTakesFirstFileKeepsOwnHeadersAndRemoveDeletesItsFiles() throws Exception {
        File[] files = {File.createTempFile("session", ".cls"), File.createTempFile("session", ".cls_temp")};
        o0 report = new z("session-1", files);
        assertSame(files[0], report.c());
        assertEquals(files[0].getName(), report.e());
        assertEquals(o0.a.JAVA, report.getType());

        Map<String, String> headers = report.a();
        assertEquals(p0.g, headers);
        // The returned map must reject writes, so a caller cannot add headers to it.
        assertThrows(UnsupportedOperationException.class, () -> headers.put("X-OTHER", "1"));
        // Adding a key to p0.g after a() was called must not appear in a fresh a() either. The key
        // is removed straight after so later tests see p0.g unchanged.
        p0.g.put("X-LATER", "1");
        assertFalse(report.a().containsKey("X-LATER"));
        p0.g.remove("X-LATER");

        report.remove();
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
    }
}
