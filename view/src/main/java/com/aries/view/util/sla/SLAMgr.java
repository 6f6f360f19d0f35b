/*
 * Maps a URL to a business name taken from a rule file. checkAndLoad parses the file into exact
 * entries keyed by string hash and an ordered list of wildcard SLAObj rules, and skips parsing
 * when the modification time is unchanged. getSLAName checks the exact table, then a per-URL
 * result cache, then the wildcard rules, and caches what it finds. All state is static and is
 * swapped as a set at the end of each load.
 */
package com.aries.view.util.sla;

import aries.util.IntKeyHashtable;
import com.aries.view.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class SLAMgr 
{
    private SLAMgr()
    {}
    
    private static IntKeyHashtable exactMatchCase = new IntKeyHashtable(23, 1.0f);
    
    /**
     * Holds the resolved rule for each URL hash, including the nonSla placeholder for misses.
     */
    private static IntKeyHashtable mappingCache = new IntKeyHashtable(1024, 1.0f);
    
    /**
     * Set during a lookup to the first "*" rule found in the list.
     */
    private static SLAObj others = null;
    private static SLAObj nonSla = new SLAObj();
    static
    {
        nonSla.biz_name = "";
        nonSla.comment = "";
    }
    
    private static ObjLinkedList slaObj = new ObjLinkedList();
    
    private static long last_modified_time = -1;

    public static String getSLAName(String url)
    {
        return getSLAName(url, false);
    }

    private static String getSLAName(String url, boolean withComment)
    {
        if(url == null) return "";
        int appNameHash = url.hashCode();
        SLAObj o = (SLAObj)exactMatchCase.get(appNameHash);
        if(o != null)
        {
            return withComment ? o.biz_name + o.comment : o.biz_name;
        }
        
        o = (SLAObj)mappingCache.get(appNameHash);
        if(o != null)
        {
            return withComment ? o.biz_name + o.comment : o.biz_name;
        }

        // Wildcard rules are tried in file order and the first match wins. A "*" catch-all is
        // remembered and used only when no other wildcard matches.
        boolean isExistOther = false;
        ObjLinkedList.Entry e = slaObj.getHead();
        while(e != null)
        {
            o = (SLAObj)e.value;
            if(o == null){e = e.next; continue;}
            switch(o.wild_type)
            {
            case SLAObj.CASE1:
                if(url.startsWith(o.wild_A))
                {
                    mappingCache.put(appNameHash, o);
                    return withComment ? o.biz_name + o.comment : o.biz_name;
                }
                break;
            case SLAObj.CASE2:
                if(url.endsWith(o.wild_B))
                {
                    mappingCache.put(appNameHash, o);
                    return withComment ? o.biz_name + o.comment : o.biz_name;
                }
                break;
            case SLAObj.CASE3:
                if(url.startsWith(o.wild_A) && url.endsWith(o.wild_B))
                {
                    mappingCache.put(appNameHash, o);
                    return withComment ? o.biz_name + o.comment : o.biz_name;
                }
                break;
            case SLAObj.CASE4:
                if(url.contains(o.wild_A))
                {
                    mappingCache.put(appNameHash, o);
                    return withComment ? o.biz_name  + o.comment: o.biz_name;
                }
                break;
            case SLAObj.CASE_OTHER:
                if(!isExistOther)
                {
                    isExistOther = true;
                    others = o;
                }
                break;
            default:
                break;
            }
            
            e = e.next;
        }
        
        if(isExistOther)
        {
            mappingCache.put(appNameHash, others);
            return withComment ? others.biz_name + others.comment : others.biz_name;
        }
        
        // nonSla has an empty biz_name and comment, so later lookups of this URL return ""
        // straight from the cache without rescanning.
        mappingCache.put(appNameHash, nonSla);
        return "";
    }

    public static void checkAndLoad(String path)
    {
        // A missing file empties the exact table and rule list and resets the timestamp, so the
        // file is reparsed once it reappears. mappingCache is left as it is.
        File file = new File(path);
        if(!file.exists()){
            exactMatchCase.clear();
            slaObj.clear();
            last_modified_time = -1;
            return;
        }
        long lastModified = file.lastModified();
        
        // The timestamp is recorded before parsing, so a load that fails is not retried until the
        // file's modification time changes.
        if(last_modified_time == lastModified) return;
        last_modified_time = lastModified;
        
        FileReader fr = null;
        
        // Parsing fills fresh structures. The old ones are kept so that the finally block can
        // install the new set and then clear the old.
        IntKeyHashtable exactMatchCaseBak = exactMatchCase;
        ObjLinkedList slaObjBak = slaObj;
        
        IntKeyHashtable exactMatchCaseTmp = new IntKeyHashtable(23, 1.0f);
        ObjLinkedList slaObjTmp = new ObjLinkedList();
        int bizNameMaxLengthTmp = 0;
        
        BufferedReader br = null;
        try
        {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line;
            String biz_name = "";
            int x, y1, y2;
            SLAObj o;
            boolean existOtherCase = false;
            while((line = br.readLine()) != null)
            {
                line = line.trim();
                if(line.length() == 0) continue;

                // A "-" line starts a group. For example, "- Orders # note" sets biz_name to
                // "Orders" for the rule lines that follow, until the next header. Rule lines
                // before any header get "".
                if(line.startsWith("-"))
                {
                    x = line.indexOf("#");
                    if(x > -1){
                        biz_name = line.substring(1, x).trim();
                    }
                    else {
                        biz_name = line.substring(1).trim();
                    }
                    int len = biz_name.getBytes().length;
                    if(len > bizNameMaxLengthTmp)
                    {
                        bizNameMaxLengthTmp = len;
                    }
                    continue;
                }
                
                if( line.startsWith("#") ) continue;
                
                o = new SLAObj();
                o.biz_name = biz_name;
                x = line.indexOf("#");
                if(x>-1)
                {
                    // The comment keeps its leading '#' and is appended to biz_name when a lookup
                    // asks for comments.
                    o.comment = line.substring(x);
                    line = line.substring(0, x).trim();
                }
                // A line without '*' is an exact URL, stored under the hashCode of its trimmed
                // text.
                if(!line.contains("*"))
                {
                    exactMatchCaseTmp.put(line.hashCode(), o);
                    continue;
                }
                
                if(line.startsWith("*"))
                {
                    // case *
					if(line.length() == 1) 
					{
						// Both "*" and "**" become the catch-all, but only the first such line in
						// the file is added.
						o.wild_type = SLAObj.CASE_OTHER;
						if( ! existOtherCase )
						{
							slaObjTmp.add(o);
							existOtherCase = true;
						}
                        continue;
					}
                     
                    if(line.endsWith("*"))
                    {
                        // case **
						if( line.length() <= 2 )
						{
							o.wild_type = SLAObj.CASE_OTHER;
							if( ! existOtherCase )
							{
								slaObjTmp.add(o);
								existOtherCase = true;
							}
                            
							continue;
						}
                        
                        // case *abc*
                        o.wild_A = line.substring(1, line.length() -1);
                        o.wild_type = SLAObj.CASE4;
                        slaObjTmp.add(o);
						continue;
                    }
                    // case *abc
                    
                    o.wild_B = line.substring(1);
                    o.wild_type = SLAObj.CASE2;
                    slaObjTmp.add(o);
                    continue;
                }
                else if(line.endsWith("*"))
                {
                    // case abc*
                    o.wild_A = line.substring(0, line.length()-1);
                    o.wild_type = SLAObj.CASE1;
                    slaObjTmp.add(o);
                    continue;
                }

                // case abc*xyz
                y1 = line.indexOf("*");
                y2 = line.lastIndexOf("*");
                // For "a*b*c", the first '*' is at 1 and the last is at 3, so wild_A is "a" and
                // wild_B is "c". Text between the outer stars is not checked.
                o.wild_A = line.substring(0, y1);
                o.wild_B = line.substring(y2 + 1);
                o.wild_type = SLAObj.CASE3;
                slaObjTmp.add(o);
                
            }
        }
        catch(Exception e)
        {
            // Returning here still runs the finally block, which installs whatever rules were
            // parsed before the error.
            Logger.error(e);
            return;
        }
        finally
        {
            if(fr != null && br != null) {
                try 
                {
                    br.close();
                    fr.close();
                }
                catch (Exception e) 
                {
                    Logger.error(e);
                }
            }
            // The new tables are installed before the old ones are cleared. The fresh mappingCache
            // drops results computed from the previous rules.
            mappingCache = new IntKeyHashtable(1024, 1.0f);
            exactMatchCase = exactMatchCaseTmp;
            slaObj = slaObjTmp;
            exactMatchCaseBak.clear();
            slaObjBak.clear();
        }
    }
}
