package aries.nio;

public enum FairPriority {
	ONE
}
