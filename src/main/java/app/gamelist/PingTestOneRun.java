/*
 * Measures UDP echo latency and packet loss to one host and writes them into that host's entry in
 * the shared pingResults map. run looks up the entry first, so measureLatency must be called only
 * after run has set result. measureLatency sends ten numbered echo frames to port 7001, waits up
 * to 700 ms for each reply, and averages the round trips of replies whose sequence number matches.
 */
package app.gamelist;

import app.packet.IntPairBlock;
import app.packet.NamedMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class PingTestOneRun implements Runnable
{
	public GameContainer container;

	/**
	 * Both the UDP target and the key into pingResults.
	 */
	public String host;
	/**
	 * pingResults entry updated in place; null until run finds it.
	 */
	private StatusRecord result;

	// constructor
	public PingTestOneRun(GameContainer container, String host)
	{
		this.container = container;
		this.host = host;
		File file = new File("/system/bin/ping");
		if (file.exists() && file.isFile())
		{
			Logger.logInfo("DRARERIX.WorkPingTestOneRun", "ping exist");
		}

		this.result = null;
	}

	public int measureLatency()
	{
		DatagramSocket socket;
		try
		{
			socket = new DatagramSocket();
		}
		catch (SocketException e)
		{
			Logger.logError("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: getUdpEchoLatency new DatagramSocket exception:"+e.toString());
			return -1;
		}

		// Ten probes at 700 ms each keep the total receive wait to about 7 seconds.
		int test_num = 10, timeout_millis = 700;
		// Negative entries are failure codes: -1 build or resolve, -2 send, -3 receive or timeout,
		// -4 sequence mismatch; all count as lost below.
		int[] ping_rtts = new int[test_num];
		
		IntPairBlock shdr = new IntPairBlock();
		shdr.command = 10102;
		NamedMessage echo = new NamedMessage();
		echo.text = "ECHOTEST";

		for (int i=0; i<test_num; i++)
		{
			// 打包请求数据
			echo.code = i;
			byte[] echoData = echo.toBytes();
			// frameLength counts the 8-byte header plus the echo body; the reply is parsed from
			// offset 8, past the same header.
			shdr.frameLength = echoData.length + 8;
			byte[] header = shdr.toBytes();
			// merge shdr and echo
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(header.length+echoData.length);
			try
			{
				outputStream.write(header);
				outputStream.write(echoData);
			}
			catch (IOException e)
			{
				ping_rtts[i] = -1;
				continue;
			}
			byte[] ud_data = outputStream.toByteArray();

			// 发送数据
			try
			{
				socket.send(new DatagramPacket(ud_data, ud_data.length, InetAddress.getByName(this.host), 7001));
			}
			catch (UnknownHostException e)
			{
				Logger.logError("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: new DatagramPacket exception:"+e.toString());
				ping_rtts[i] = -1;
				continue;
			}
			catch (IOException e)
			{
				Logger.logError("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: send exception:"+e.toString());
				ping_rtts[i] = -2;
				continue;
			}

			// 接收数据
			byte[] recv_byte = new byte[ud_data.length];
			DatagramPacket resp_packet = new DatagramPacket(recv_byte, recv_byte.length);
			// Timing starts after send returns, so the round trip covers only the wait for the
			// reply.
			long time_millis_start = System.currentTimeMillis();
			try
			{
				socket.setSoTimeout(timeout_millis);
				socket.receive(resp_packet);
			}
			catch (Exception e)
			{
				Logger.logError("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: recv exception:"+e.toString());
				ping_rtts[i] = -3;
				continue;
			}
			long time_millis_stop = System.currentTimeMillis();

			// 检查结果
			NamedMessage reply = new NamedMessage();
			// A reply whose code is not i, such as a late answer to an earlier probe, counts as
			// lost.
			reply.fromBytes(recv_byte, 8);
			if (reply.code != i)
			{
				Logger.logError("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: ECHO REPLY seq not match");
				ping_rtts[i] = -4;
				continue;
			}

			ping_rtts[i] = (int)(time_millis_stop - time_millis_start);
		}

		long ping_time = 0;
		int ping_success = 0, ping_fail = 0;
		for (int i=0; i<test_num; i++){
			if (ping_rtts[i] < 0)
				ping_fail += 1;
			else
			{
				ping_success += 1;
				ping_time += ping_rtts[i];
			}
		}
		socket.close();

		if (ping_success > 0)
		{
			// Integer percentages: 3 failures out of 10 gives loss 30, and pingDelay is the average
			// RTT of the 7 successes. If all fail, loss is 100 and pingDelay keeps its old value.
			result.packetLoss = ping_fail * 100/(ping_fail+ping_success);	// loss
			result.pingDelay = (int)(ping_time / ping_success);
		}
		else
			result.packetLoss = 100;

		return 0;
	}

	@Override
	public void run()
	{
		if (!this.container.workSharedData.pingResults.containsKey(this.host))
		{
			Logger.logError("DRARERIX.WorkPingTestOneRun", "DRARERIX.WorkPingTestOneRun: host not found! "+this.host);
			return;
		}
		this.result = this.container.workSharedData.pingResults.get(this.host);

		// Its return value is ignored; a socket failure returns before result is touched, so only
		// timestamp changes.
		measureLatency();
		this.result.timestamp = System.currentTimeMillis();
		Logger.logInfo("DRARERIX.WorkPingTestOneRun", "WorkPingTestOneRun: host:" + this.host + ", ping_time:" + this.result.pingDelay + ", ping_loss:" + this.result.packetLoss);
	}
}
