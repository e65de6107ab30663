/*
 * Keeps shopping-cart entries in a local SQLite database through SQLiteOpenHelper, one goods row
 * per nper_id. saveGoods adds an entry: it asks hasGoods whether a named row exists, then either
 * inserts a new row or hands off to updateGoodsCount. updateGoodsCount merges the quantity using
 * getDetailedCount and getRemainNum. setGoodsCount overwrites a quantity, deleteGoods and
 * clearGoods remove rows, and getAllGoods rebuilds DetailedInfo objects from every row. Each
 * method gets the database through getWritableDatabase by itself, so no transaction spans several
 * calls.
 */
package com.melnoto.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnoto.model.DetailedInfo;

import java.util.ArrayList;
import java.util.List;

public class CartDao extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing installs, which wipes both tables.
     */
    private static Integer dbVersion = 1;

    private static String dbName = "LM1.db";

    public CartDao(Context context) {
        // The null factory selects the default cursor; the file is opened and onCreate runs
        // lazily, on the first getWritableDatabase call, not here.
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建一个records表
        db.execSQL("create table records(id integer primary key autoincrement,name varchar(255))");
        //创建一个goods表
        db.execSQL("create table goods (id integer primary key autoincrement, nper_id varchar(255), " +
                "sum_times varchar(255),name varchar(255),image_src varchar(255),num varchar(255),min_times  varchar(255)," +
                "unit_price  varchar(255),deposer_type varchar(255),detailedComnum int(11),remain_num int(11))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored cart rows and records are discarded rather than migrated; onCreate then rebuilds
        // the empty schema.
        db.execSQL("DROP TABLE IF EXISTS goods");
        db.execSQL("DROP TABLE IF EXISTS records");
        onCreate(db);
    }

    /*
     *增加，已存在时更新数量
     *
     */
    public void saveGoods(DetailedInfo detailedInfo) {
        // A matching row whose name is empty counts as absent here, so a new row is inserted for
        // that nper_id.
        if (hasGoods(detailedInfo.getNper_id())  == false) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("insert into goods (nper_id,sum_times,name,image_src,num,min_times,unit_price,deposer_type,detailedComnum,remain_num) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{detailedInfo.getNper_id(), detailedInfo.getSumTimes(),
                    detailedInfo.getName(), detailedInfo.getImageSrc(),detailedInfo.getNum(),detailedInfo.getMinTimes(),
                    detailedInfo.getUnitPrice(),detailedInfo.getDeposerType(),detailedInfo.detailedComnum,detailedInfo.getRemainNum()});
        } else {
            updateGoodsCount(detailedInfo);
        }
    }
    public void updateGoodsCount(DetailedInfo detailedInfo) {

        // getRemainNum yields 0 for a missing row as well as for a stored 0, so in either case the
        // else branch writes 0; for a missing row that update matches nothing.
        int  remaincount = getRemainNum(detailedInfo.nper_id);

            // The stored and incoming quantities together are capped at remain_num. Example: with
            // remain 10 and stored 3, adding 4 stores 7, and adding 8 stores 10.
            if(getDetailedCount(detailedInfo.nper_id) + detailedInfo.detailedComnum<remaincount) {
                int tempCount = getDetailedCount(detailedInfo.nper_id);
                SQLiteDatabase db = this.getWritableDatabase();
                // The total is bound as a string, but the column has integer affinity, so SQLite
                // stores it as a number.
                db.execSQL("update goods set detailedComnum=? where nper_id=?", new String[]{tempCount + detailedInfo.getDetailedComnum() + "", detailedInfo.getNper_id()});
            }
            else
            {
                SQLiteDatabase db = this.getWritableDatabase();
                // Also reached when the sum exactly equals remain_num, which stores the same value
                // either way.
                db.execSQL("update goods set detailedComnum=? where nper_id=?", new String[]{remaincount + "", detailedInfo.getNper_id()});

            }
    }
    /**
     * Writes the caller's value unchanged, without the remain_num cap that updateGoodsCount
     * applies; an unknown nper_id matches no row.
     */
    public void setGoodsCount (DetailedInfo detailedInfo)
    {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("update goods set detailedComnum=? where nper_id=?", new String[]{detailedInfo.detailedComnum + "", detailedInfo.getNper_id()});
    }

    public void deleteGoods(List<DetailedInfo> data)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        for(int i =0;i<data.size();i++)
        {
            // One delete per entry, each committed on its own; an empty list deletes nothing and
            // entries with no matching row are skipped silently.
            db.execSQL("delete from goods where nper_id=? ",new String[]{data.get(i).nper_id});
        }
    }
    public void clearGoods()
    {
        SQLiteDatabase db = this.getWritableDatabase();
            // Only goods is emptied; the records table keeps its rows.
            db.execSQL("delete from goods");
    }


    public List<DetailedInfo> getAllGoods()
    {
        List<DetailedInfo> result = new ArrayList<DetailedInfo>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Columns are read by name below, so their order in the table does not matter; id is not
        // copied into DetailedInfo.
        Cursor cursor=db.rawQuery("select * from goods",null);
        boolean res = cursor.moveToFirst();
        while(res)
        {
            String nperId = cursor.getString(cursor.getColumnIndex("nper_id"));
            String sumTimes = cursor.getString(cursor.getColumnIndex("sum_times"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageSrc = cursor.getString(cursor.getColumnIndex("image_src"));
            String num = cursor.getString(cursor.getColumnIndex("num"));
            String minTime = cursor.getString(cursor.getColumnIndex("min_times"));
            String unitPrice = cursor.getString(cursor.getColumnIndex("unit_price"));
            String deposerType = cursor.getString(cursor.getColumnIndex("deposer_type"));
            int detailedComnum = cursor.getInt(cursor.getColumnIndex("detailedComnum"));
            int remain_num = cursor.getInt(cursor.getColumnIndex("remain_num"));
            result.add(new DetailedInfo(nperId,sumTimes,name,imageSrc,num,minTime,unitPrice,deposerType,detailedComnum,remain_num));
            res=cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public int getDetailedCount(String nperId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from goods where nper_id=? ",new String[]{nperId});
        boolean res = cursor.moveToFirst();
        if (res) {
           // Zero, negative and missing counts all come back as 0.
           int count = cursor.getInt(cursor.getColumnIndex("detailedComnum"));
            if(count>0)
            {
                cursor.close();
                return count;
            }
        }
        cursor.close();
        return 0;
    }
    public  boolean hasGoods(String nperId)
    {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from goods where nper_id=? ",new String[]{nperId});
        boolean res = cursor.moveToFirst();
        if (res) {
           String name =  cursor.getString(cursor.getColumnIndex("name"));
            if(!name.equals(""))
            result=true;
        }
        cursor.close();
        return result;
    }

    public int getRemainNum(String nperId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from goods where nper_id=? ",new String[]{nperId});
        boolean res = cursor.moveToFirst();
        if (res) {
            // A negative stored value is returned as is; only 0 and a missing row map to 0.
            int remainNum = cursor.getInt(cursor.getColumnIndex("remain_num"));
            if(remainNum!=0)
            {
                cursor.close();
                return remainNum;
            }
        }
        cursor.close();

        return 0;
    }



}
