/*
 * Pairs each entry kind with the integer code that goes into lostType fields, read back through
 * getValue.
 */
package com.belnemex.greencampus.lostFound.http.data;

//0-失物，1-寻物。失物招领的类型
public enum LostFoundType
{
    Lost(0), Found(1);
    private int mValue;

    private LostFoundType(int value)
    {
        mValue = value;
    }
    
    public int getValue()
    {
        return mValue;
    }
}
