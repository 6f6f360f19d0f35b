package aries.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StarPatternMatchTest {

    @Test
    void starStandsForAnyRunOfCharacters() {
        StarPatternMatch m = new StarPatternMatch("com.*.dao.*Dao");
        assertTrue(m.match("com.shop.dao.OrderDao"));
        assertTrue(m.match("com.a.b.dao.Dao"));
        assertFalse(m.match("com.shop.dao.OrderDaoImpl"));
        assertFalse(m.match("org.shop.dao.OrderDao"));
        assertTrue(new StarPatternMatch("*").match(""));
        assertTrue(new StarPatternMatch(null).match("10.0.0.1"));
        assertFalse(new StarPatternMatch("10.0.0.1").match("10.0.0.12"));
    }

    @Test
    void partsMustNotOverlap() {
        assertFalse(new StarPatternMatch("ab*ba").match("aba"));
        assertTrue(new StarPatternMatch("ab*ba").match("abba"));
        assertFalse(new StarPatternMatch("a*b*c").match("acb"));
        assertTrue(new StringCompare("a*b*c").include("axbyc"));
        assertEquals(new StarPatternMatch("x*"), new StarPatternMatch("x*"));
    }
}
