/*
 * Saves three range thresholds and returns them as a map keyed range1 to range3. The nested Fake
 * serves a fixed in-memory map with no storage behind it.
 */
package com.aries.view.dao;

import java.util.HashMap;
import java.util.Map;

public interface MngRangeDao {

    void save(int range1,int range2,int range3);

    Map<String,Integer> get();


    class Fake implements MngRangeDao{

        private Map<String, Integer> response;

        public Fake(Map<String, Integer> response){
            this.response = response;
        }

        public Fake(){
            // With no map given, the fake answers 1, 3 and 5 for range1, range2 and range3.
            this(new HashMap<>());
            response.put("range1",1);
            response.put("range2",3);
            response.put("range3",5);
        }

        @Override
        public void save(int range1, int range2, int range3) {
        }

        @Override
        public Map<String, Integer> get() {
            return response;
        }
    }
}
