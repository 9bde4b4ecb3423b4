/*
 * Logs a client in and then keeps the session alive from one worker thread, with all state passed
 * through the container's shared data object. run takes credentials from the fields or from the
 * cached account, tries each stored server address in turn through tryLogin, and falls back to a
 * resolved domain on port 8090 if none succeeds. If the login leaves connectMode at 0, it loops
 * once a second: keepIn every minute, checkExeStatus at most every 1.5 seconds while acceleration
 * runs, and savePreferences whenever listChanged is 1. host and port must be set before tryLogin
 * or keepIn, because each builds a new client from them.
 */
package app.gamelist;

import com.drarerix.acdream.VwsNativeModule;

import app.packet.BinaryCodec;
import app.packet.ExtendedHeaderMessage;
import app.packet.GameClient;
import app.packet.HeaderRecord;
import app.packet.LargeMessage;
import app.packet.MessageRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Login thread: logs in once, then runs a keep-in loop until workSharedData.stopKeepIn is
 * nonzero.
 */
public class LoginKeepRun implements Runnable
{
	/**
	 * Owner of the shared data that keepIn, tryLogin, checkExeStatus and run read and write; it
	 * must be set before run starts.
	 */
	public GameContainer workContainer;
	/**
	 * Credentials typed in the UI; run uses them instead of the cached ones only when both are
	 * non-empty.
	 */
	public String username;
	public String password;

	/**
	 * Address for the next request; run overwrites it for each login attempt, and after a
	 * successful login it is copied to loginHost/loginPort while keepIn keeps using it.
	 */
	public String host;
	public int port;

	public LoginKeepRun()
	{
		this.username = "";
		this.password = "";

		this.host = "";
		this.port = 0;
	}

	/**
	 * Sends one keep-in request and applies the reply to shared data. Returns -1 when there is no
	 * reply, 2 when the server's visitor id is 0, 1 for any other visitor id mismatch, and 0
	 * otherwise; run logs the user out on 1 or 2.
	 */
	public int keepIn()
	{
		GameClient client = new GameClient();
		client.host = this.host;
		client.port = this.port;

		// The stored config version goes out in width; a reply that carries blobOne also carries a
		// new version in fourth, which is stored for the next request.
		MessageRecord pkg = new MessageRecord();
		pkg.first = "android";
		pkg.second = "1.22";
		pkg.third = this.workContainer.workSharedData.user;
		pkg.priority = this.workContainer.workSharedData.visitorId;
		pkg.width = this.workContainer.workSharedData.version;

		// The current game, opt line, in-line ids and pending ping data are sent only once the local
		// exe reports EXE_CONNECTED.
		if (this.workContainer.workSharedData.exeStatus.equals("EXE_CONNECTED"))
		{
			// The returned config is dereferenced directly, so curGameId is expected to name a
			// local game whenever the exe is connected.
			GameConfig current = this.workContainer.workSharedData.getLocalConfig(this.workContainer.workSharedData.curGameId);
			
			pkg.alpha = this.workContainer.workSharedData.curGameId;
			pkg.gamma = current.optLineId;
			pkg.delta = current.optLineInId;
			if (this.workContainer.workSharedData.pendingUrls.size() > 0)
			{
				// generate ping json
				String ping_json = this.workContainer.workSharedData.genPingJson(this.workContainer.workSharedData.pendingUrls);
				// getBytes uses the platform default charset.
				pkg.primary = ping_json.getBytes();
			}
		}

		HeaderRecord body = client.keepIn(pkg);

		// body == null代表请求失败
		if (body == null)
		{
			Logger.logError("DRARERIX.WorkLoginKeepRun", "clientRequestKeepin error");
			return -1;
		}

		// body != null代表服务器响应了，但并不代表没有异常
		if (body.kind != this.workContainer.workSharedData.visitorId)
		{
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "clientRequestKeepin login_vid("+body.kind+") not match("+this.workContainer.workSharedData.visitorId+")");
			// Any mismatch with a nonzero server id counts as an account error (1) rather than an
			// expiry.
			if (body.kind == 0)
				return 2;		// 不是VIP用户
			else
				return 1;
		}

		// blobOne holds encrypted options JSON; the version changes only on this path, together
		// with the options it belongs to.
		if (body.blobOne != null && body.blobOne.length > 0)
		{
			// x.cache被更新了
			// decode body
			byte[] plaintext = BinaryCodec.decryptBody(body.blobOne);
			String json = new String(plaintext);
			
			this.workContainer.workSharedData.parseOptions(json);
			this.workContainer.workSharedData.version = body.fourth;
			String options_cache_list = this.workContainer.workSharedData.options.get("cache_list");
			if (options_cache_list != null)
			{				
				// Only a present cache_list option is parsed into addresses; a missing one leaves
				// the current address list as it was.
				this.workContainer.workSharedData.parseAddrList(options_cache_list);
			}

			// Marks the data for saving; run's loop calls savePreferences on the same pass and
			// resets the flag to 0.
			this.workContainer.workSharedData.listChanged = 1;
		}

		// line delay data
		if (body.blobTwo != null && body.blobTwo.length > 0)
		{
			// blobTwo is JSON that is not passed through decryptBody; it is used only when the
			// current game has an in-line id.
			GameConfig current = this.workContainer.workSharedData.getLocalConfig(this.workContainer.workSharedData.curGameId);
			if (current.optLineInId.length() > 0)
			{
				String json = new String(body.blobTwo);
				int inline_delay = parseLineDelay(json, current.optLineInId);
				// Results of 0 or below are parseLineDelay error codes, so they leave the old
				// lineDelay and send no UI event.
				if (inline_delay > 0)
				{
					current.lineDelay = inline_delay;
					VwsNativeModule.getInstance().sendUIEvent("UIConnect", "LINE_DELAY_UPDATE", ""+current.lineDelay);
				}
			}
		}

		return 0;
	}

	/**
	 * Sends one login request to host:port with the given timeout and copies the reply into shared
	 * data. Returns -1 when there is no reply and 0 otherwise; whether the login was accepted is
	 * left in connectMode, which run checks afterwards.
	 */
	public int tryLogin(String user, String pass, boolean is_backup, int timeout)
	{
		GameClient client = new GameClient();
		client.host = this.host;
		client.port = this.port;
		client.timeout = timeout;

		ExtendedHeaderMessage pkg = new ExtendedHeaderMessage();
		pkg.label = "android";
		pkg.detail = "1.22";
		pkg.note = user;
		pkg.extra = pass;

		pkg.versionMajor = 0;
		// The cached config version is reported only if a cached address list also exists;
		// otherwise versionMajor stays 0.
		if (this.workContainer.workSharedData.version != 0 && this.workContainer.workSharedData.serverAddrs.size() > 0)
			pkg.versionMajor = this.workContainer.workSharedData.version;
		// gamesUpdateTime goes out in versionMinor and is compared with the reply's maxSize below
		// to set gamesNeedUpdate.
		pkg.versionMinor = this.workContainer.workSharedData.gamesUpdateTime;

		LargeMessage body = client.userLogin(pkg, is_backup);

		// body == null代表请求失败
		if (body == null)
		{
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "try addr[" + this.host + ":" + this.port + "] failed");
			return -1;
		}

		// body != null代表服务器响应了，但并不代表没有异常
		this.workContainer.workSharedData.startTime = body.timestamp;
		// This visitor id is the value that later keep-in replies must match.
		this.workContainer.workSharedData.visitorId = body.flags;
		// connectMode holds the server's login status; run treats 0 as success and maps 1, 2, 3
		// and 5 to error messages.
		this.workContainer.workSharedData.connectMode = body.type;

		Logger.logInfo("DRARERIX.WorkLoginKeepRun", "login_vid:" + this.workContainer.workSharedData.visitorId);

		boolean update_account = false;
		
		// 登录成功(0)或会员已过期(5)时更新账号
		if (body.type == 0
			|| body.type == 5)
		{
			// Any change of user, password or auto-login flag stores the new values and sets
			// update_account, which later sets listChanged so they get saved.
			if (this.workContainer.workSharedData.user != user
				|| this.workContainer.workSharedData.password != pass
				|| this.workContainer.workSharedData.autoLogin != 1)
			{
				update_account = true;
				this.workContainer.workSharedData.user = user;
				this.workContainer.workSharedData.password = pass;
				this.workContainer.workSharedData.autoLogin = 1;
			}
			if (body.type == 0)
			{
				// priority is read as an unsigned 32-bit count of seconds and used as an expiry
				// time; e.g. an int of -1 becomes 4294967295.
				this.workContainer.workSharedData.timeOffset = body.priority & 0xffffffffL;

				long now_time = System.currentTimeMillis() / 1000;
				// An expiry at or before the current second turns the result into status 5, so run
				// reports an expired account even though the server returned 0.
				if (now_time >= this.workContainer.workSharedData.timeOffset)
				{
					Logger.logInfo("DRARERIX.WorkLoginKeepRun", "now_seconds:"+now_time+", vip_valid_time:"+this.workContainer.workSharedData.timeOffset+", set CLIENT_USER_LOGIN_STATUS_EXECEED_PERIOD");
					this.workContainer.workSharedData.connectMode = 5;
				}
			}
		}

		// A games time that differs from the one sent flags the game list for reloading; e.g.
		// after a UI login sends 0, any nonzero maxSize sets the flag.
		if (body.maxSize != pkg.versionMinor)
			this.workContainer.workSharedData.gamesNeedUpdate = true;
		else
			this.workContainer.workSharedData.gamesNeedUpdate = false;

		if (body.headerBlob != null && body.headerBlob.length > 0)
		{
			// x.cache被更新了
			update_account = true;
			
			byte[] plaintext = BinaryCodec.decryptBody(body.headerBlob);
			String json = new String(plaintext);
			
			this.workContainer.workSharedData.parseOptions(json);
			// Here the new config version comes from limit, while keepIn reads it from fourth.
			this.workContainer.workSharedData.version = body.limit;
			String options_cache_list = this.workContainer.workSharedData.options.get("cache_list");
			if (options_cache_list != null)
			{				
				this.workContainer.workSharedData.parseAddrList(options_cache_list);
			}


		}

		// listChanged is only set here; run saves and clears it after a status-0 login.
		if (update_account)
			this.workContainer.workSharedData.listChanged = 1;

		return 0;
	}

	/**
	 * Returns the smallest positive delay among lines whose id appears in opt_line_in_id. -1 means
	 * unparsable JSON, -2 a missing field, -3 no usable line.
	 */
	public int parseLineDelay(String json, String opt_line_in_id)
	{
		// -1 also means nothing found yet; only positive delays are stored, so any value above 0
		// at the end is a real minimum.
		int min_line_delay = -1;

		JSONObject parsed;
		try
		{
			parsed = (JSONObject) new JSONTokener(json).nextValue();
		}
		catch (JSONException e)
		{
			Logger.logError("DRARERIX.WorkLoginKeepRun", "getInLineDelayFromJson: parse json exception:"+e.toString());
			return -1;
		}

		try
		{
			JSONArray line_array = parsed.getJSONArray("lines");
			for (int i=0; i<line_array.length(); i++)
			{
				JSONObject line_json = line_array.getJSONObject(i);
				String line_id = line_json.getString("id");
				String line_delay = line_json.getString("delay");
				// delay is pipe-separated and only its first field is used, read as a float and
				// truncated; e.g. "35.8|2" gives 35.
				String[] items = line_delay.split("\\|");
				if (items.length < 1)
					continue;

				// This is a substring match on the in-line id string.
				if (opt_line_in_id.contains(line_id))
				{
					int delay = Float.valueOf(items[0]).intValue();
					if (delay > 0 && (min_line_delay < 0 || min_line_delay > delay))
						min_line_delay = delay;
				}
			}
		}
		catch (JSONException e)
		{
			Logger.logError("DRARERIX.WorkLoginKeepRun", "getInLineDelayFromJson: get field exception:"+e.toString());
			return -2;
		}
		if (min_line_delay > 0)
			return min_line_delay;
		return -3;
	}
	
	/**
	 * Reads the local exe's status page over HTTP on localPort and stores its counters. Returns -1
	 * for an empty or failed reply, -2 for fewer than three space-separated items, and 0
	 * otherwise; run counts negative results toward its error dialog.
	 */
	public int checkExeStatus()
	{
		String url = String.format("http://127.0.0.1:%d/_exe_status_", this.workContainer.workSharedData.localPort);
		String result = HttpUtil.get(url);
		if (result == null || result.length() == 0)
		{
			Logger.logError("DRARERIX.WorkLoginKeepRun", "get url[" + url + "] result error.");
			return -1;
		}

		// 返回格式："sent:N recv:N conn:N ..."
		result = result.trim();
		String[] items = result.split(" ");
		if (items.length < 3)
		{
			Logger.logError("DRARERIX.WorkLoginKeepRun", "result format error:" + result);
			return -2;
		}

		// Tokens without exactly one colon, and unknown keys, are skipped, so a missing key leaves
		// the previous count in place.
		for (int i=0; i<items.length; i++)
		{
			String[] fields = items[i].split(":");
			if (fields.length != 2)
				continue;

			if (fields[0].equals("sent"))
				this.workContainer.workSharedData.sentCount = Integer.parseInt(fields[1]);
			else if (fields[0].equals("recv"))
				this.workContainer.workSharedData.recvCount = Integer.parseInt(fields[1]);
			else if (fields[0].equals("conn"))
				this.workContainer.workSharedData.connCount = Integer.parseInt(fields[1]);
		}

		this.workContainer.workSharedData.exeStatusCount += 1;
		// conn is stored one lower and clamped at 0: "conn:3" gives 2, "conn:0" gives 0. This
		// makes connCount >= 0 always true below.
		this.workContainer.workSharedData.connCount -= 1;
		if (this.workContainer.workSharedData.connCount < 0)
			this.workContainer.workSharedData.connCount = 0;

		Logger.logInfo("DRARERIX.WorkLoginKeepRun", "getExeStatus: sent:"+this.workContainer.workSharedData.sentCount+", recv:"+this.workContainer.workSharedData.recvCount+", conn:"+this.workContainer.workSharedData.connCount);

		// If the current game is not yet enabled, it is enabled and saved, and accStartTime is
		// reset, so the elapsed time below counts from that moment.
		if (this.workContainer.workSharedData.connCount >= 0 && this.workContainer.workSharedData.accRunning == 1)
		{
			GameConfig current = this.workContainer.workSharedData.getLocalConfig(this.workContainer.workSharedData.curGameId);
			if (!current.enabled)
			{
				current.enabled = true;
				this.workContainer.workSharedData.saveLocalConfig(this.workContainer.workSharedData.curGameId);
				this.workContainer.workSharedData.accStartTime = System.currentTimeMillis() / 1000;
			}
			
			long now_time = System.currentTimeMillis() / 1000;
			int delay_seconds = (int) (now_time - this.workContainer.workSharedData.accStartTime);
			// Status is sent|recv|conn|seconds; e.g. "120|118|2|45" means 45 seconds since
			// accStartTime.
			String status = this.workContainer.workSharedData.sentCount+"|"+this.workContainer.workSharedData.recvCount+"|"+this.workContainer.workSharedData.connCount+"|"+delay_seconds;
			// Setting EXE_CONNECTED here is what makes keepIn start sending the game id, line ids
			// and ping data.
			this.workContainer.workSharedData.exeStatus = "EXE_CONNECTED";
			VwsNativeModule.getInstance().sendUIEvent("UIConnect", this.workContainer.workSharedData.exeStatus, status);
		}

		return 0;
	}

	/**
	 * Thread body; it returns before any UI event when auto-login is off or no credentials are
	 * available.
	 */
	@Override
	public void run()
	{
		Logger.logInfo("DRARERIX.WorkLoginKeepRun", "in run ...");

		// The loop below runs only while stopKeepIn is 0. Setting it to 1 ends the thread.
		this.workContainer.workSharedData.stopKeepIn = 0;

		// read username & password
		String user = this.workContainer.workSharedData.user;
		String pass = this.workContainer.workSharedData.password;

		if (this.username.length() > 0 && this.password.length() > 0)
		{
			// 从界面显示的帐号登录
			user = this.username;
			pass = this.password;

			// UI credentials reset gamesUpdateTime to 0, so any nonzero games time in the login
			// reply flags the list for update.
			this.workContainer.workSharedData.loginPending = true;
			this.workContainer.workSharedData.gamesUpdateTime = 0;
			this.workContainer.workSharedData.listChanged = 1;		// 需要保存配置
		}
		else
		{
			// 自动登录
			if (this.workContainer.workSharedData.autoLogin != 1)
			{
				Logger.logInfo("DRARERIX.WorkLoginKeepRun", "auto login disabled. exit ...");
				return;
			}
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "use user/pass in x.cache:"+this.workContainer.workSharedData.user+",******");
		}

		if (user.length() == 0 || pass.length() == 0)
		{
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "user/pass not set. exit ...");
			return;
		}

		VwsNativeModule.getInstance().sendUIEvent("UIHome", "LOGIN_STATUS_ING", "正在登录..");
		this.workContainer.workSharedData.loginEventStatus = "LOGIN_STATUS_ING";

		// addrs is a separate list, so changes to serverAddrs during the attempts do not alter the
		// order or count tried here.
		List<SlotRanking> addrs = new ArrayList<SlotRanking>();
		int login_timeout = GameClient.defaultTimeout;
		boolean success = false;
		String info = "正在登录..";
		int addr_count = 0;

		if (this.workContainer.workSharedData.serverAddrs.size() > 0)
		{
			for (int i=0; i<this.workContainer.workSharedData.serverAddrs.size(); i++)
			{
				addrs.add(this.workContainer.workSharedData.serverAddrs.get(i));
			}
			
			addr_count = addrs.size();
			for (int i=0; !success && i<addrs.size(); i++)
			{
				SlotRanking addr = addrs.get(i);
				this.host = addr.host;
				this.port = addr.port;

				Logger.logInfo("DRARERIX.WorkLoginKeepRun", "login try addr:"+addr.host+":"+addr.port);
				long time_start = System.currentTimeMillis();
				// Every address after the first is sent as a backup with 500 ms more timeout each;
				// e.g. the third address (i=2) waits defaultTimeout+1000.
				int result = tryLogin(user, pass, i != 0, login_timeout+i*500);
				long time_offset = System.currentTimeMillis() - time_start;
				// A failed address is charged three times the base timeout as its ping time, and a
				// successful one its measured duration, passed to shiftPingTime by index.
				if (result < 0)
				{
					// fail
					this.workContainer.workSharedData.shiftPingTime(i, login_timeout * 3);			
					VwsNativeModule.getInstance().sendUIEvent("UIHome", "LOGIN_STATUS_ING", info+=".");
				}
				else
				{
					// success
					this.workContainer.workSharedData.shiftPingTime(i, time_offset);
					Logger.logInfo("DRARERIX.WorkLoginKeepRun", "login success. time_used:" + time_offset);
					success = true;
					break;
				}
			}
		}

		if (!success)
		{
			// 如果远程服务器列表为空，或者远程列表无登陆成功地址，两者都因此尝试默认域名登录
			String ip = this.workContainer.workSharedData.resolveClientDomain();
			if (ip.length() == 0)
			{
				this.workContainer.workSharedData.loginEventStatus = "LOGIN_STATUS_ERR";
				VwsNativeModule.getInstance().sendUIEvent("UIHome", "LOGIN_STATUS_ERR", "登录出错[1]，点击重试");
				Logger.logError("DRARERIX.WorkLoginKeepRun", "tryDnsLookupClientDomain error. exit login thread");
				return;
			}

			// The fallback goes to fixed port 8090 as a backup, with 500 ms more timeout for each
			// address already tried; e.g. after 4 failures it waits defaultTimeout+2000.
			this.host = ip;
			this.port = 8090;
			int result = tryLogin(user, pass, true, login_timeout+addr_count*500);
			if (result < 0)
			{
				this.workContainer.workSharedData.loginEventStatus = "LOGIN_STATUS_ERR";
				VwsNativeModule.getInstance().sendUIEvent("UIHome", "LOGIN_STATUS_ERR", "登录出错[2]，点击重试");
				Logger.logError("DRARERIX.WorkLoginKeepRun", "try login error. exit login thread");
				return;
			}
			
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "login success.");
		}

		// Only status 0 enters the keep-in loop; tryLogin may already have turned 0 into 5 when
		// the expiry time has passed.
		if (this.workContainer.workSharedData.connectMode == 0)
		{
			this.workContainer.workSharedData.loginEventStatus = "LOGIN_STATUS_OK";
			VwsNativeModule.getInstance().sendUIEvent("UIHome", "LOGIN_STATUS_OK", "登录成功!");

			// save x.cache
			if (this.workContainer.workSharedData.listChanged == 1)
			{
				this.workContainer.workSharedData.savePreferences();
				this.workContainer.workSharedData.listChanged = 0;
			}

			// enter keepin loop
			this.workContainer.workSharedData.loginHost = this.host;
			this.workContainer.workSharedData.loginPort = this.port;	// 保存登录成功的地址
			// last_exe_status_time starts at 0, so the exe status is queried on the first pass. The
			// first keep-in waits a full minute.
			long last_exe_status_time = 0;
			long last_keep_in_time = System.currentTimeMillis();
			int request_exe_status_fail_num = 0;
			while (this.workContainer.workSharedData.stopKeepIn == 0)
			{
				try
				{
					// An interrupt does not end the loop; only stopKeepIn does.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}

				long now = System.currentTimeMillis();
				if (now - last_keep_in_time >= 60*1000)
				{
					last_keep_in_time = now;
					// keep-in request every minute
					int keep_result = keepIn();
					if (keep_result == 1)
						VwsNativeModule.getInstance().sendUIEvent("Broadcast", "LOGIN_VID_ERROR", "帐号异常，请重新登录");
					if (keep_result == 2)
						VwsNativeModule.getInstance().sendUIEvent("Broadcast", "LOGIN_VIP_EXPIRE", "会员已过期，请重新登录");
					// A result of -1 (no reply) is not fatal; the next attempt comes a minute
					// later.
					if (keep_result == 1 || keep_result == 2)
					{
						this.workContainer.workSharedData.lastError = "已断开，点击重新连接";
						this.workContainer.showStatusDialog();

						// The rest of this pass, including the status check and save, may still
						// run before the while condition sees stopKeepIn.
						workContainer.logout();
						
						// leave the keep-in loop
						this.workContainer.workSharedData.stopKeepIn = 1;
					}
				}

				// last_exe_status_time advances only on success, so failures are retried every second.
				// The dialog shows after the sixth straight failure, then the count starts over.
				if (now - last_exe_status_time >= 1500 && this.workContainer.workSharedData.accRunning == 1)
				{
					// 查询本地exe状态，连接成功时刷新UI
					int result = this.checkExeStatus();
					if (result < 0)
					{
						request_exe_status_fail_num++;
						Logger.logError("DRARERIX.WorkLoginKeepRun", "getExeStatus error num:" + request_exe_status_fail_num);
						if (request_exe_status_fail_num > 5)
						{
							Logger.logInfo("DRARERIX.WorkLoginKeepRun", "fail_num exceed max. stop connection");
							
							this.workContainer.workSharedData.lastError = "连接错误，代码:5001";
							VwsNativeModule.getInstance().workContainer.showStatusDialog();
							request_exe_status_fail_num = 0;
						}
					}
					else
					{
						last_exe_status_time = now;
						request_exe_status_fail_num = 0;
					}
				}

				// Changes flagged by keepIn on this pass are saved before the next sleep.
				if (this.workContainer.workSharedData.listChanged == 1)
				{
					// save x.cache
					this.workContainer.workSharedData.savePreferences();
					this.workContainer.workSharedData.listChanged = 0;
				}
			}
			Logger.logInfo("DRARERIX.WorkLoginKeepRun", "stop thread. exit ...");
		}
		else
		{
			this.workContainer.workSharedData.loginEventStatus = "LOGIN_STATUS_ERR";
			String json = "登录出错，点击重试";

			// Codes map to messages: 1 generic error, 2 wrong credentials, 3 unregistered, 5 not a
			// member; any other code keeps the default message.
			if (this.workContainer.workSharedData.connectMode == 1)
				json = "登录出错[3]，点击重试";
			else if (this.workContainer.workSharedData.connectMode == 2)
				json = "账号或密码错误";
			else if (this.workContainer.workSharedData.connectMode == 3)
				json = "账号未注册";
			else if (this.workContainer.workSharedData.connectMode == 5)
			{
				// Status 5 is sent under its own event name rather than LOGIN_STATUS_ERR.
				this.workContainer.workSharedData.loginEventStatus = "LOGIN_VIP_EXPIRE";
				json = "非会员，请激活";
			}
			VwsNativeModule.getInstance().sendUIEvent("UIHome", this.workContainer.workSharedData.loginEventStatus, json);
			Logger.logError("DRARERIX.WorkLoginKeepRun", "login return status error. exit ...");
		}
	}
}
