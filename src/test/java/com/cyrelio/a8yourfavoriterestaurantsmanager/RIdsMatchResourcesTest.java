/*
 * Reads the R.java that aapt wrote under target/generated-sources. For each nested class of the
 * compiled R, it finds that class's block with a regex and compares every int id found there with
 * the value read by reflection. Classes or fields missing from the text are skipped, so only the
 * final count proves the regexes matched anything at all.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The app's R.java must give every resource that res/ defines the id aapt gave it. */
public class RIdsMatchResourcesTest {

    @Test
    public void rJavaIdsEqualAaptIds() throws Exception {
        String aapt = new String(Files.readAllBytes(Paths.get(
                "target/generated-sources/aapt/com/cyrelio/a8yourfavoriterestaurantsmanager/R.java")), "UTF-8");
        int compared = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // The block ends at a newline followed by four spaces and a brace, so this match
            // depends on that indentation of inner classes in the generated file.
            Matcher clase = Pattern.compile("public static final class " + type.getSimpleName()
                    + " \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aapt);
            if (!clase.find()) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                Matcher m = Pattern.compile("public static final int " + field.getName() + "=(0x[0-9a-f]+);")
                        .matcher(clase.group(1));
                if (m.find()) {
                    assertEquals(type.getSimpleName() + "." + field.getName(),
                            Integer.decode(m.group(1)).intValue(), field.getInt(null));
                    compared++;
                }
            }
        }
        assertTrue(compared > 900);
    }
}
