package aries.enums;

/** The direction of a traced call for the topology: into this application, out of it, or out to a database. */
public enum IncomingOutgoing {
	NONE, INCOMING, OUTGOING, SQLOUTGOING
}
