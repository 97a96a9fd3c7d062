/*
 * Hands out numeric keys for a named sequence from blocks reserved in KEYTABLE, so most calls need
 * no database trip. A constructor reserves the first block. getKeyValue then steps keyvalue from
 * minKey toward maxKey and reserves the next block once maxKey is reached. retrieveFromDB reads
 * the stored value, claims poolSize values past it with a conditional update, and reads again if
 * another writer moved the value first. All methods lock on the instance, so threads sharing one
 * KeyInfo draw distinct keys.
 */
package com.lorvotix.cloud.common.jdbc.sequence;

import com.lorvotix.cloud.common.jdbc.DbUtil;

import java.util.List;

/**
 * @className: KeyInfo
 */
public class KeyInfo {
    private String keyname;
    private long   keyvalue;
    private int    stepvalue = 1;
    /**
     * Starts at -1 so that an instance made with the no-argument constructor, whose keyvalue is 0,
     * reserves a block on its first getKeyValue call.
     */
    private long   maxKey   = -1;
    private long   minKey;
    private int    poolSize;

    public KeyInfo() {

    }

    public KeyInfo(String keyName) {
        poolSize  = 10;
        keyname   = keyName;
        stepvalue = 1;
        retrieveFromDB(0L);
    }

    public KeyInfo(String keyName, int poolSize) {
        this.poolSize = poolSize;
        keyname       = keyName;
        stepvalue     = 1;
        retrieveFromDB(0L);
    }

    public KeyInfo(String keyName, int poolSize, int stepvalue) {
        this.poolSize     = poolSize;
        keyname           = keyName;
        this.stepvalue    = stepvalue;
        this.retrieveFromDB(0L);
    }

    public synchronized String getKeyname() {
        return keyname;
    }

    public synchronized void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public synchronized long getKeyvalue() {
        return keyvalue;
    }

    public synchronized void setKeyvalue(long keyvalue) {
        this.keyvalue = keyvalue;
    }

    public synchronized int getStepvalue() {
        return stepvalue;
    }

    public synchronized void setStepvalue(int stepvalue) {
        this.stepvalue = stepvalue;
    }

    public synchronized long getMaxKey() {
        return maxKey;
    }

    public synchronized void setMaxKey(long maxKey) {
        this.maxKey = maxKey;
    }

    public synchronized long getMinKey() {
        return minKey;
    }

    public synchronized void setMinKey(long minKey) {
        this.minKey = minKey;
    }

    public synchronized int getPoolSize() {
        return poolSize;
    }

    public synchronized void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * Example: with poolSize 10, step 1 and a block of 30 to 40, calls return 31, 32 and so on up
     * to 40; the next call sees 40 >= 40 and refills first.
     */
    public synchronized long getKeyValue() {
        if (keyvalue >= maxKey) {
            try {
                retrieveFromDB(0L);
            } catch (Exception e) {
                // The block stays spent, so no key is handed out past it or from a block the
                // database did not reserve; the next call refills again.
                keyvalue = maxKey;
                throw e;
            }
        } else if (keyvalue < minKey) {
            // Lifts a value that was set below the block, for example through setKeyvalue, back to
            // the block's start.
            keyvalue = minKey;
        }
        keyvalue += stepvalue;
        return keyvalue;
    }

    private synchronized void retrieveFromDB(long startValue) {
        List<KeyInfo> list = DbUtil.find("SELECT keyvalue,stepvalue FROM KEYTABLE WHERE keyname=?", new Object[]{keyname}, KeyInfo.class);
        // When there is no row yet, this creates it with keyvalue startValue + poolSize and takes
        // the range from startValue up to that value as this block.
        if(null == list || list.isEmpty()){
            DbUtil.execute("INSERT INTO KEYTABLE(keyname,keyvalue,stepvalue) value(?,?,?)", new Object[]{keyname, startValue + poolSize, stepvalue});
            maxKey   = startValue + poolSize;
            minKey   = startValue;
            keyvalue = minKey;
        } else {
            KeyInfo keyInfo = list.get(0);
            stepvalue = keyInfo.getStepvalue();
            // The block runs from the stored value up to that value plus poolSize; for example,
            // stored 30 and poolSize 10 give minKey 30 and maxKey 40. The stored step overrides
            // the one passed to the constructor.
            maxKey    = keyInfo.getKeyvalue() + poolSize;
            minKey    = maxKey - poolSize;
            keyvalue  = minKey;
            if (maxKey > -1) {
                // Moves the stored value past this block so the next reservation gets fresh
                // values, only if it is still the value read; else another instance took this
                // block first, and the read is done again.
                if (DbUtil.execute("UPDATE KEYTABLE SET keyvalue=keyvalue+? WHERE keyname=? AND keyvalue=?", new Object[]{poolSize, keyname, keyInfo.getKeyvalue()}) == 0) {
                    retrieveFromDB(startValue);
                }
            }
        }
    }

}
