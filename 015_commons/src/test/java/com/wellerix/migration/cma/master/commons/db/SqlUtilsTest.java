/*
 * A block comment over two lines, even holding a semicolon, is dropped; the one statement comes
 * back as "SELECT 1; ".
 */
package com.wellerix.migration.cma.master.commons.db;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SqlUtilsTest {

    @Test
    void blockCommentOverSeveralLinesIsLeftOut() throws IOException {
        assertThat(SqlUtils.parseSQLScript(new StringReader("/* first\nsecond; */\nSELECT 1;\n")))
                .containsExactly("SELECT 1; ");
    }
}
