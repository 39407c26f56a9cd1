package com.norberel.eat.personal.domain;

import java.io.Serializable;

public class InSaveUserInfo implements Serializable {
    public static final int SEX_MAN = 0;//	{"value": 0,"desc": "男"}, { "value": 1,"desc": "女"}, { "value": 2, "desc": "保密"}
    public static final int SEX_WOMAN = 1;
    public static final int SEX_SECRET = 2;

    private long familyDay;// 纪念日 时间戳
    private int familyDayType;// 0 农历 1 阳历
    private int sex;// 0：男 1：女 2：保密

    public InSaveUserInfo(long familyDay, int familyDayType) {
        this.familyDay = familyDay;
        this.familyDayType = familyDayType;
    }

    /**
     * Same as the constructor. familyDayTime is a timestamp; type is 0 for lunar and 1 for solar
     * calendar.
     */
    public static InSaveUserInfo obtain(long familyDayTime, int type) {
        return new InSaveUserInfo(familyDayTime, type);
    }
}
