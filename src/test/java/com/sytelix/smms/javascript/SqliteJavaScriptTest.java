/*
 * Takes one table through its whole life via the sqlite bridge calls, as a page would: create,
 * clear, insert, update and delete, with bound values or with literal SQL. It then reads the rows
 * back with both query methods. sql wraps each call and parses the callback JSON, and rows turns a
 * successful query result into a compact string to compare.
 */
package com.sytelix.smms.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.sytelix.smms.Pages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteJavaScriptTest {
    private static final String OK = "{\"state\":1,\"msg\":0}";
    private WebView web;

    private JSONObject sql(String method, String sqlStr, String sqlValue) throws Exception {
        // putOpt leaves sql_value out when it is null, as it is for the full-SQL calls.
        JSONObject params = new JSONObject().put("sql_str", sqlStr).putOpt("sql_value", sqlValue);
        return new JSONObject(Pages.result(web, "sqlite", method, params.toString()));
    }

    /** Rows of a query result as "id,name,note;..." */
    private String rows(JSONObject res) throws Exception {
        assertEquals(1, res.getInt("state"));
        // The result field holds the rows as a JSON array inside a string, each row an object
        // keyed by column.
        JSONArray list = new JSONArray(res.getString("result"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i);
            sb.append(row.getString("id")).append(',').append(row.getString("name")).append(',')
                    .append(row.getString("note")).append(';');
        }
        return sb.toString();
    }

    @Test
    public void pageWritesUpdatesDeletesAndReadsBackRows() throws Exception {
        web = Pages.openLogin().getWebView();
        assertEquals(OK, sql("createTab", "CREATE TABLE IF NOT EXISTS item(id INTEGER, name TEXT, note TEXT)", null).toString());
        // Clearing first empties the table whatever it held, so the rows expected below hold.
        sql("ExecuteByFullSQL", "DELETE FROM item", null);
        // values bound in each object's key order, several rows in one call
        assertEquals(OK, sql("Insert", "INSERT INTO item(name, id, note) VALUES(?, ?, ?)",
                "[{\"name\":\"a\",\"id\":1,\"note\":\"x\"},{\"name\":\"b\",\"id\":2,\"note\":\"y\"},"
                        + "{\"name\":\"c\",\"id\":3,\"note\":\"z\"}]").toString());
        assertEquals(OK, sql("ExecuteByFullSQL", "INSERT INTO item VALUES(4, 'd', NULL)", null).toString());
        assertEquals(OK, sql("Update", "UPDATE item SET name = ? WHERE id = ?",
                "[{\"name\":\"A\",\"id\":1},{\"name\":\"B\",\"id\":2}]").toString());
        assertEquals(OK, sql("Delete", "DELETE FROM item WHERE id = ?", "[{\"id\":2}]").toString());
        assertEquals(OK, sql("Delete", "DELETE FROM item WHERE id = 3", null).toString());

        // each call closed the database; these reopen it and read the rows back
        assertEquals("1,A,x;4,d,;", rows(sql("QueryByFullSQL", "SELECT * FROM item ORDER BY id", null)));
        assertEquals("4,d,;", rows(sql("Query", "SELECT * FROM item WHERE name = ? AND id > ?",
                "{\"name\":\"d\",\"id\":\"1\"}")));
        assertEquals("1,A,x;", rows(sql("Query", "SELECT * FROM item WHERE id = ?", "{\"id\":1}")));

        // A failing statement gives state 0, with the SQLite error text as the result.
        JSONObject bad = sql("ExecuteByFullSQL", "INSERT INTO nowhere VALUES(1)", null);
        assertEquals(0, bad.getInt("state"));
        assertTrue(bad.getString("result"), bad.getString("result").contains("no such table: nowhere"));
    }
}
