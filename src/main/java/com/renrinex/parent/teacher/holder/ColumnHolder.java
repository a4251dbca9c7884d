/*
 * Plain mutable holder for one column entry: an int type, four strings for id, identity, title and
 * logo, and a checked flag. Each field has one getter and one setter, with no checks on the
 * values. ColumnType starts at 0 and ColumnCheck at false, while the four strings stay null until
 * their setters are called.
 */
package com.renrinex.parent.teacher.holder;

public class ColumnHolder
{

    private int ColumnType = 0;
    private String ColumnId;
    private String ColumnIdentity;
    private String ColumnTitle;
    private String ColumnLogo;
    private boolean ColumnCheck = false;

    public int getColumnType()
    {
        return ColumnType;
    }

    public void setColumnType(int columnType)
    {
        ColumnType = columnType;
    }

    public String getColumnId()
    {
        return ColumnId;
    }

    public void setColumnId(String columnId)
    {
        ColumnId = columnId;
    }

    public String getColumnIdentity()
    {
        return ColumnIdentity;
    }

    public void setColumnIdentity(String columnIdentity)
    {
        ColumnIdentity = columnIdentity;
    }

    public String getColumnTitle()
    {
        return ColumnTitle;
    }

    public void setColumnTitle(String columnTitle)
    {
        ColumnTitle = columnTitle;
    }

    public String getColumnLogo()
    {
        return ColumnLogo;
    }

    public void setColumnLogo(String columnLogo)
    {
        ColumnLogo = columnLogo;
    }

    public boolean isColumnCheck()
    {
        return ColumnCheck;
    }

    public void setColumnCheck(boolean columnCheck)
    {
        ColumnCheck = columnCheck;
    }
}
