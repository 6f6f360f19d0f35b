package aries.net;

public interface IPacket {
}
