/*
 * A FIFO of packet byte arrays produced by FirmwareData.createPackets, with the byte count they
 * cover and a flag marking the chunk's last queue.
 */
package com.calrovia.ble.upgrade;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class PacketQueue {

	private boolean      finished;
	public  Queue        packets;
	public  int          consumedBytes;

	final FirmwareData owner;

	public PacketQueue(FirmwareData owner,List packetList, int consumedBytes) {
		this.owner =owner;
		this.finished = false;
		this.packets = new LinkedList(packetList);
		this.consumedBytes = consumedBytes;
	}

	public PacketQueue(FirmwareData owner,boolean finished) {
		this.owner = owner;
		// This constructor makes an empty queue whose finished state comes from the argument.
		this.finished = false;
		this.packets = new LinkedList();
		this.finished = finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public byte[] nextPacket() {
		// Queue.poll gives null once the queue is empty.
		return (byte[]) packets.poll();
	}

	public boolean isQueueEmpty() {
		return packets.isEmpty();
	}

	public boolean isFinished() {
		return this.finished;
	}
}
