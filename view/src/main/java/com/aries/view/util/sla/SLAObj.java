package com.aries.view.util.sla;

public class SLAObj
{
    String biz_name = null;
    
    private static final int CASE0 = 0;
    static final int CASE1 = 1;  //ABC*
    static final int CASE2 = 2;  //*ABC
    static final int CASE3 = 3;  //AB*CD 
    static final int CASE4 = 4;  //*ABC*
    static final int CASE_OTHER = 5; //*
    
    /**
     * CASE0 means no wildcard type is set; the other constants follow the patterns noted beside
     * them.
     */
    int wild_type = CASE0;
    
    // wild_type 이 1, 3, 4 일 경우 사용된다.
    String wild_A = null;  
    
    // wild_type 이 2, 3 일 경우에만 사용된다.
    String wild_B = null;
    
    public String comment = "";
    
    SLAObj()
    {}
}
