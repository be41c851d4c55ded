package com.pelmerio.globallib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmerio.globallib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteUtils {
    private static String sqlDelimiter = ";";

    public static String getSqlDelimiter() {
        return sqlDelimiter;
    }

    public static void setSqlDelimiter(String value) {
        sqlDelimiter = value;
    }

    /**
     * Verifica se uma determinada tabela existe na base de dados.
     *
     * @param table Nome da tabela
     * @param db    SQLiteDatabase
     * @return Retorna true se a tabela existir e false se não
     */
    public static boolean isTableExists(String table, SQLiteDatabase db) {
        // sqlite_master also lists views under their own tbl_name, so a view with this name counts
        // as well.
        Cursor cursor = db.rawQuery("select distinct tbl_name from sqlite_master where tbl_name = ?", new String[]{table});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Executa um script SQL a partir de um arquivo localizado dentro de uma pasta Assets através da instrução db.execSQL().
     *
     * @param context   Context
     * @param db        SQLiteDatabase
     * @param assetFile Caminho do arquivo da pasta Assets
     * @return retorna a quantidade de consultas executadas com sucesso
     */
    public static int executeSQLFromFile(Context context, SQLiteDatabase db, String assetFile) {
        int count = 0;
        // The whole file runs in one transaction and is committed only if every statement
        // succeeds. An SQLException from execSQL is not caught; it propagates after
        // endTransaction() rolls everything back.
        try {
            db.beginTransaction();
            InputStream is = context.getAssets().open(assetFile);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String data = new String(buffer, StandardCharsets.UTF_8);
            // String.split treats the delimiter as a regular expression and drops trailing empty
            // pieces. For example, "a;b;" yields two commands, and the count is 2.
            String[] cmds = data.split(sqlDelimiter);
            for (String cmd : cmds) {
                // Skips the blank pieces, such as those between consecutive delimiters or the
                // line break after the last one.
                if (!cmd.trim().equals("")) {
                    db.execSQL(cmd);
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Retorna os dados de uma determinada consulta.
     *
     * @param sql           Consulta SQL
     * @param db            SQLiteDatabase
     * @param selectionArgs Valores a serem associados aos "placeholders" na sql
     * @return Retorna uma ArrayList contendo os dados da consulta
     */
    public static ArrayList<HashMap<String, String>> query(String sql, SQLiteDatabase db, String[] selectionArgs) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        int columnCount = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < columnCount; i++) {
                // SQL NULL is turned into "", so callers cannot tell NULL from an empty string.
                // Columns that share a name overwrite each other in the row map.
                row.put(cursor.getColumnName(i), (!cursor.isNull(i) ? cursor.getString(i) : ""));
            }
            result.add(row);
        }
        cursor.close();
        // Never null. A query with no rows gives an empty list.
        return result;
    }

    /**
     * Retorna os dados de uma determinada consulta.
     *
     * @param sql Consulta SQL
     * @param db  SQLiteDatabase
     * @return Retorna uma ArrayList contendo os dados da consulta
     */
    public static ArrayList<HashMap<String, String>> query(String sql, SQLiteDatabase db) {
        return query(sql, db, null);
    }

    /**
     * Retorna o dado de uma única coluna de uma tabela no banco de dados.
     *
     * @param db          SQLiteDatabase
     * @param tableName   Nome da tabela
     * @param columnName  Nome da coluna a ser retornada
     * @param whereClause Condição to where (opcional)
     * @return Retorna o dado da coluna determinada.
     */
    public static String selectSingle(SQLiteDatabase db, String tableName, String columnName, String[] whereClause) {
        // The conditions are joined with " and " and inserted as raw text with no bound arguments.
        // For example, {"id = 1", "ativo = 1"} gives "select nome from t where id = 1 and ativo =
        // 1".
        String sql = "select " + columnName + " from " + tableName + " " +
                ((whereClause != null && whereClause.length > 0) ? "where " + StringUtils.join(whereClause, " and ") : "");
        Cursor cursor = db.rawQuery(sql, null);
        String result = "";
        // Only the first row is read. When there are no rows, "" is returned.
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(columnName));
        }
        cursor.close();
        return result;
    }

    /**
     * Retorna a quantidade de registros contida em uma determinada tabela.
     *
     * @param db          SQLiteDatabase
     * @param tableName   Nome da tabela
     * @param whereClause Condição to where (opcional)
     * @return Retorna a quantidade de registros.
     */
    public static long count(SQLiteDatabase db, String tableName, String whereClause, String... whereArgs) {
        // whereArgs bind to the ? placeholders in whereClause. A null or empty whereClause counts
        // every row.
        Cursor cursor = db.rawQuery("select count(*) from " + tableName + ((whereClause != null && !whereClause.isEmpty()) ? " where " + whereClause : ""), whereArgs);
        long total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getLong(0);
        }
        cursor.close();
        return total;
    }
}
