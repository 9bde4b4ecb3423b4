/*
 * Talks to a game server over short-lived TCP connections, one connection per request. Each
 * request method encrypts its request record and puts a head in front of it made of a frame length
 * and a command code. It then passes the frame to sendRequest, checks the reply's command code and
 * decodes the body into the matching record type. sendRequest keeps the open connection in the
 * shared socket field and closes it again before returning, so host and port must be set first and
 * one instance serves one request at a time. Each failure the code detects ends in a null return,
 * most of them after a log line.
 */
package app.packet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;

import app.gamelist.Logger;

public class GameClient {
   /**
    * Tag passed to Logger.logError for every error line written by this class.
    */
   public static String logTag = "DRARERIX.ClientRequest";
   
   /**
    * Milliseconds; it is the starting value of each instance's timeout field.
    */
   public static int defaultTimeout = 5000;
   
   public static String appName = "AcDream";
   
   /**
    * Target of every connection opened by sendRequest; assign both host and port before calling
    * any request method.
    */
   public String host = "";
   public int port = 0;
   
   /**
    * Set only while a sendRequest call runs; closeSocket resets it to null, so a second call on
    * the same instance while one is in progress would replace and close the connection of the
    * first.
    */
   private Socket socket = null;
   
   /**
    * Per-instance read timeout in milliseconds, handed to sendRequest by every request method.
    */
   public int timeout = defaultTimeout;
   
   /**
    * Closes and forgets the current connection. A null socket makes it a no-op, so any error path
    * can call it, and an IOException from close is ignored because the socket is dropped either
    * way.
    */
   private void closeSocket() {
      if(socket == null) {
         return;
      }
      
      try {
         socket.close();
      } catch (IOException e) {
      }
      
      socket = null;
   }
   
   // Sends one framed request and reads back one length-prefixed reply; a timeout of 0 means 3000 ms
   public byte[] sendRequest(byte[] requestBytes_, int timeout_)
   {
      // The timeout set here applies to every later read on this socket, so a silent server makes
      // a read throw SocketTimeoutException, which the IOException handler below catches. Any
      // exception from connecting or from setting the timeout is logged and ends the call with
      // null.
      try {
         socket = SocketFactory.getDefault().createSocket(host, port);
         socket.setSoTimeout(timeout_ == 0 ? 3000 : timeout_);         
      }
      catch(Exception e) {
         Logger.logError(logTag, "createSocket(" + host + "," + port +  ") exception:" + e.toString());
         return null;
      }
      
      try {
         OutputStream outputStream = socket.getOutputStream();
         
         // The caller's bytes go out as one frame with nothing added, so the length head must
         // already be inside requestBytes_.
         outputStream.write(requestBytes_);
         outputStream.flush();
      } catch (IOException e) {
         Logger.logError(logTag, "write to outputStream exception:" + e.toString());
         closeSocket();
         return null;
      }
      
      try {
         // The reply starts with a 4-byte length that counts itself, and this buffer receives it
         // before anything else is read.
         byte[] pro_head_bytes = new byte[4];
         int pro_head_len = 0;
         
         InputStream inputStream = socket.getInputStream();
         BufferedInputStream bis = new BufferedInputStream(inputStream);
         
         // A read may deliver fewer bytes than asked for, so the loop keeps filling the head from
         // pro_head_len onward until all 4 bytes are in. A result of -1 means the server closed
         // the connection early.
         while (pro_head_len < 4) {
            int nread = bis.read(pro_head_bytes, pro_head_len, 4 - pro_head_len);
            if(nread > 0)
               pro_head_len += nread;
            if(nread < 0) {
               Logger.logError(logTag, "read len(int) from socket error");
               // Closing the buffered stream also closes the socket's input stream, and
               // closeSocket then releases the socket and clears the field.
               bis.close();
               closeSocket();
               return null;            
            }
         }
         
         // Subtracting 4 removes the head itself. A head value of 20 leaves bodyLen 16, a value of
         // 4 leaves an empty body, and a value below 4 gives a negative length, which is rejected
         // next.
         int bodyLen = BinaryCodec.readInt(pro_head_bytes, 0) - 4;
         if(bodyLen < 0) {
            Logger.logError(logTag, "read len(int) from socket error");
            bis.close();
            closeSocket();
            return null;
         }
         ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
         // The body is read in pieces of at most 8192 bytes, each capped at what is still missing,
         // so nothing past this reply is consumed. A 20000-byte body takes at least three reads:
         // 8192, 8192 and 3616.
         byte[] chunk = new byte[8192];
         int bodyRecvedLen = 0;
         // Runs until exactly bodyLen bytes are gathered; with bodyLen 0 the loop is skipped and
         // only the head is returned.
         while(bodyRecvedLen < bodyLen) {
            int readLen = bis.read(chunk, 0, Math.min(chunk.length, bodyLen - bodyRecvedLen));
            if(readLen > 0) {
               bodyStream.write(chunk, 0, readLen);
               bodyRecvedLen += readLen;
            }
            // A -1 before bodyLen bytes arrive means the reply was cut short; the partial body is
            // dropped and the caller gets null.
            if(readLen < 0) {
               Logger.logError(logTag, "read body from socket error");
               bis.close();
               closeSocket();
               return null;   
            }
         }
         
         // The connection is closed before the result is built, so each request pays for its own
         // connect.
         bis.close();
         closeSocket();
         
         byte[] bodyRecved = bodyStream.toByteArray();
         // The head is put back in front of the body, so callers get the whole reply and parse
         // their IntPairBlock from offset 0.
         ByteArrayOutputStream bos = new ByteArrayOutputStream(4 + bodyRecved.length);
         
         bos.write(pro_head_bytes);
         bos.write(bodyRecved);
         
         return bos.toByteArray();
      } 
      catch (IOException e) {
         // Covers read failures and read timeouts alike; the caller only sees null, and the log
         // line carries the exception text.
         Logger.logError(logTag, "read from inputStream exception:" + e.toString());
         closeSocket();
         return null;
      }
   }
   
   /**
    * Sends command 10038 and returns the decoded RecordList, or null when sending, the head, the
    * command check or the body decoding fails.
    */
   public RecordList getGameConfigFiles(ThreeStringRecord req) {
      // send request
      byte[] reqBytes = req.toEncryptedBytes();
      
      // frameLength counts the head's own two 4-byte ints plus the encrypted body, so a 40-byte
      // body gives 48.
      IntPairBlock head = new IntPairBlock();
      head.frameLength = 4 * 2 + reqBytes.length;
      head.command = 10038;
      
      byte[] headBytes = head.toBytes();
      
      // write(byte[]) is inherited from OutputStream and declares IOException, hence the catch. A
      // ByteArrayOutputStream does not fail here in practice, and this path returns null without
      // logging.
      ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
      try {
         allReq.write(headBytes);
         allReq.write(reqBytes);
      } catch (IOException e) {
         return null;
      }
      
      // The reply keeps its length head, so recvBuffer starts with the response head and can be
      // parsed from offset 0.
      byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
      if(recvBuffer == null) {
         Logger.logError(logTag, "client_get_game_config_files: client_request return null");
         return null;
      }
      
      // parse response
      IntPairBlock resp_head = new IntPairBlock();
      // fromBytes returns how many bytes it consumed. A value of 0 or less means the head could
      // not be read; a positive value is where the body starts.
      int parsedLen = resp_head.fromBytes(recvBuffer, 0);
      if(parsedLen <= 0) {
         Logger.logError(logTag, "client_get_game_config_files: parse PRO_HEAD from recv_buf error");
         return null;
      }
      
      int offset = 0;
      offset += parsedLen;
      
      // Two reply codes are accepted: 10039 carries an encrypted body and 39 a plain one. The
      // branch below picks the matching decoder, and any other code is logged with its value and
      // rejected.
      if (!(resp_head.command == 10039  || (resp_head.command == 39)))
      {
         Logger.logError(logTag, "client_get_game_config_files: recved cmd(" + resp_head.command + ") not match");
         return null;
      } 
      else
      {
         // The record is only created once the code is known, so the same object serves either
         // decoder.
         RecordList resp = new RecordList();
         if(resp_head.command == 10039)
         {
           // parseEncrypted must report a positive count for the body to be taken as decoded.
           if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
              return resp;
           }
           else {
              Logger.logError(logTag, "client_get_game_config_files: s_parse CLIENT_GET_GAME_CONFIG_FILES_RSP from recv_buf error");
              return null;
           }      
         }
         else {
        	 // The plain form is read with fromBytes directly from the same offset, with no
        	 // decryption step.
        	 if(resp.fromBytes(recvBuffer, offset) > 0) {
        		 return resp;
        	 }
        	 else {
        		 Logger.logError(logTag, "client_get_game_config_files: parse CLIENT_GET_GAME_CONFIG_FILES_RSP from recv_buf error");
                 return null;
        	 }
         }
      } 
   }
   
   /**
    * Follows the same path as getGameConfigFiles, with request command 10020 and reply codes 10021
    * (encrypted) or 21 (plain), decoded into a TaggedBlob.
    */
   public TaggedBlob getGameConfigFile(ThreeStringRecord req_) {
      // send request
      byte[] reqBytes = req_.toEncryptedBytes();
      
      IntPairBlock head = new IntPairBlock();
      head.frameLength = 4 * 2 + reqBytes.length;
      head.command = 10020;
      
      byte[] headBytes = head.toBytes();
      
      ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
      try {
         allReq.write(headBytes);
         allReq.write(reqBytes);
      } catch (IOException e) {
         return null;
      }
      
      // A null here covers connect, write, read and length failures alike; sendRequest has already
      // logged which one it was.
      byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
      if(recvBuffer == null) {
         Logger.logError(logTag, "client_get_gamex_config_file: client_request return null");
         return null;
      }
      
      // parse response
      IntPairBlock resp_head = new IntPairBlock();
      int parsedLen = resp_head.fromBytes(recvBuffer, 0);
      if(parsedLen <= 0) {
         Logger.logError(logTag, "client_get_gamex_config_file: parse PRO_HEAD from recv_buf error");
         return null;
      }
      
      int offset = 0;
      offset += parsedLen;
      
      // As with the config-file list, the plain reply code is the encrypted one minus 10000: 10021
      // becomes 21.
      if (!(resp_head.command == 10021 || (resp_head.command == 21)) )
      {
         Logger.logError(logTag, "client_get_gamex_config_file: recved cmd(" + resp_head.command + ") not match");
         return null;
      } 
      else
      {
         TaggedBlob resp = new TaggedBlob();
         if(resp_head.command == 10021)
         {
           if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
              return resp;
           }
           else {
              Logger.logError(logTag, "client_get_gamex_config_file: s_parse CLIENT_GET_GAME_CONFIG_FILE_RSP from recv_buf error");
              return null;
           }      
         }
         else {
        	 if(resp.fromBytes(recvBuffer, offset) > 0) {
        		 return resp;
        	 }
        	 else {
        		 Logger.logError(logTag, "client_get_gamex_config_file: parse CLIENT_GET_GAME_CONFIG_FILE_RSP from recv_buf error");
                 return null;
        	 }
         }
      } 
   }

   
   /**
    * Sends command 10010 and decodes the reply into a HeaderRecord.
    */
   public HeaderRecord keepIn(MessageRecord req_) {
	   // send request
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10010;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_keep_in: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_keep_in: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   // Only 10011 is accepted and the body is always decoded as encrypted; there is no plain
	   // reply code here, so a reply of 11 returns null.
	   if(resp_head.command != 10011) {
		   Logger.logError(logTag, "client_keep_in: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   HeaderRecord resp = new HeaderRecord();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_keep_in: parse CLIENT_GET_SLOGIN_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   /**
    * Sends command 10030 and decodes reply 10031 into an IndexedBlock.
    */
   public IndexedBlock getSloginInfo(LabeledText req_) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10030;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_slogin: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_sLogin: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;       
	   if(resp_head.command != 10031) { // CLIENT_GET_SLOGIN_RSP
		   Logger.logError(logTag, "client_get_slogin: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   // A fresh record is built for each call, so a failed parse leaves the caller nothing
		   // but null.
		   IndexedBlock resp = new IndexedBlock();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_get_slogin: parse CLIENT_GET_SLOGIN_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   /**
    * Sends command 10014 and decodes reply 10015 into a SizedBlob.
    */
   public SizedBlob getGameLine(ServerConfig req_) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10014;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }

       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_game_line: client_request return null");
           return null;
       }
       
       // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_game_line: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;       
       
       if(resp_head.command != 10015) { //CLIENT_GET_GAME_LINE_RSP
    	   Logger.logError(logTag, "client_get_game_line: recved cmd(" + resp_head.command + ") not match");
           return null;
       }
       else {
    	   SizedBlob resp = new SizedBlob();
    	   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
        	   Logger.logError(logTag, "client_get_game_line: parse CLIENT_GET_GAME_LINE_RSP from recv_buf error");
               return null;
           }
       }
   }
   
   /**
    * Sends command 10032 and decodes reply 10033 into a DataBlock.
    */
   public DataBlock getMsg(TextEntry req_) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10032;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }

       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_msg: client_request return null");
           return null;
       }
       
       // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_msg: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;       
       
       if(resp_head.command != 10033) { //CLIENT_GET_MSG_RSP
    	   Logger.logError(logTag, "client_get_msg: recved cmd(" + resp_head.command + ") not match");
           return null;
       }
       else {
    	   DataBlock resp = new DataBlock();
    	   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
        	   Logger.logError(logTag, "client_get_msg: parse CLIENT_GET_MSG_RSP from recv_buf error");
               return null;
           }
       }
   }
   
   
   /**
    * Sends command 10042. The reply code 10027 is not the request code plus one as in most other
    * calls, and searchGames expects the same code.
    */
   public GameListResponse getGamesV2(BinaryMessage req_) {
	   // send request
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10042;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_games_v2: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_games_v2: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   if(resp_head.command != 10027) { // CLIENT_GET_SRVS_RSP
		   Logger.logError(logTag, "client_get_games_v2: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   // Both game-list calls decode into GameListResponse, so a change to its layout affects
		   // both.
		   GameListResponse resp = new GameListResponse();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_get_games_v2: parse CLIENT_GET_SRVS_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   
   /**
    * Sends command 10043 but expects reply 10027, the same code as getGamesV2, and decodes it the
    * same way.
    */
   public GameListResponse searchGames(PairRecord req_) {
	   // send request
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10043;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_search_games: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_search_games: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   if(resp_head.command != 10027) { // CLIENT_GET_SRVS_RSP
		   Logger.logError(logTag, "client_search_games: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   GameListResponse resp = new GameListResponse();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_search_games: parse CLIENT_GET_SRVS_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   /**
    * Sends command 10028 and decodes reply 10029 into a KeyedBlob.
    */
   public KeyedBlob getGameInfo(SessionRecord req_) {
	   // send request
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10028;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_game_info: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_game_info: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   if(resp_head.command != 10029) { // CLIENT_GET_GAME_INFO_RSP
		   Logger.logError(logTag, "client_get_game_info: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   KeyedBlob resp = new KeyedBlob();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_get_game_info: parse CLIENT_GET_GAME_INFO_RSP from recv_buf error");
               return null;
           }
	   }
   }


   
   /**
    * Sends command 10036 and decodes reply 10037 into a MessageList.
    */
   public MessageList getGameInfos(StatsRecord req_) {
	   // send request
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10036;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_game_info: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_game_infos: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   if(resp_head.command != 10037) { // CLIENT_GET_GAME_INFOS_RSP
		   Logger.logError(logTag, "client_get_game_infos: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   MessageList resp = new MessageList();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_get_game_infos: parse CLIENT_GET_GAME_INFOS_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   /**
    * bCreate chooses the request command, 10004 instead of 10003, while both forms expect the same
    * reply.
    */
   public LargeMessage userLogin(ExtendedHeaderMessage req_, boolean bCreate) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       // The head is built before the branch and only its command changes, so frameLength is the
       // same in both cases.
       head.command = 10003;
       if (bCreate)
       {
           head.command = 10004;
       }
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }
       
	   
       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_user_login: client_request return null");
           return null;
       }
	   
	   // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_user_login: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;
       
       
	   // Reply 10005 is required whatever bCreate was, so the reply alone does not tell which
	   // command was sent.
	   if(resp_head.command != 10005) {
		   Logger.logError(logTag, "client_user_login: recved cmd(" + resp_head.command + ") not match");
		   return null;
	   }
	   else {
		   LargeMessage resp = new LargeMessage();
		   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
               Logger.logError(logTag, "client_user_login: parse CLIENT_GET_SLOGIN_RSP from recv_buf error");
               return null;
           }
	   }
   }
   
   /**
    * Sends command 10024 and decodes reply 10025 into a TaggedBlob2.
    */
   public TaggedBlob2 optLine(NamedBlob req_) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10024;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }

       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_opt_line: client_request return null");
           return null;
       }
       
       // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_opt_line: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;       
       
       if(resp_head.command != 10025) { //CLIENT_OPT_LINE_RSP
    	   Logger.logError(logTag, "client_opt_line: recved cmd(" + resp_head.command + ") not match");
           return null;
       }
       else {
    	   TaggedBlob2 resp = new TaggedBlob2();
    	   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
        	   Logger.logError(logTag, "client_opt_line: parse CLIENT_OPT_LINE_RSP from recv_buf error");
               return null;
           }
       }
   }
   
   /**
    * Sends command 10022 and decodes reply 10023 into a SizedBlob2.
    */
   public SizedBlob2 getPingNodes(NamedRecord req_) {
	   byte[] reqBytes = req_.toEncryptedBytes();
	   
       IntPairBlock head = new IntPairBlock();
       head.frameLength = 4 * 2 + reqBytes.length;
       head.command = 10022;
       
       byte[] headBytes = head.toBytes();
       
       ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
       try {
           allReq.write(headBytes);
           allReq.write(reqBytes);
       } catch (IOException e) {
    	   return null;
       }

       byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
       if(recvBuffer == null) {
    	   Logger.logError(logTag, "client_get_ping_nodes: client_request return null");
           return null;
       }
       
       // parse response
       IntPairBlock resp_head = new IntPairBlock();
       int parsedLen = resp_head.fromBytes(recvBuffer, 0);
       if(parsedLen <= 0) {
           Logger.logError(logTag, "client_get_ping_nodes: parse PRO_HEAD from recv_buf error");
           return null;
       }
       
       int offset = 0;
       offset += parsedLen;       
       
       if(resp_head.command != 10023) { //CLIENT_GET_PING_NODES_RSP
    	   Logger.logError(logTag, "client_get_ping_nodes: recved cmd(" + resp_head.command + ") not match");
           return null;
       }
       else {
    	   SizedBlob2 resp = new SizedBlob2();
    	   if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
               return resp;
           }
           else {
        	   Logger.logError(logTag, "client_get_ping_nodes: parse CLIENT_GET_PING_NODES_RSP from recv_buf error");
               return null;
           }
       }
   }

   /**
    * Sends command 10018 and decodes reply 10019 into a CountedBlob.
    */
   public CountedBlob getGameConfig(HostInfo req_) {
      byte[] reqBytes = req_.toEncryptedBytes();

      IntPairBlock head = new IntPairBlock();
      head.frameLength = 4 * 2 + reqBytes.length;
      head.command = 10018;

      byte[] headBytes = head.toBytes();

      ByteArrayOutputStream allReq = new ByteArrayOutputStream(headBytes.length + reqBytes.length);
      try {
         allReq.write(headBytes);
         allReq.write(reqBytes);
      } catch (IOException e) {
         return null;
      }

      byte[] recvBuffer = sendRequest(allReq.toByteArray(), this.timeout);
      if(recvBuffer == null) {
         Logger.logError(logTag, "client_get_game_config: client_request return null");
         return null;
      }

      // parse response
      IntPairBlock resp_head = new IntPairBlock();
      int parsedLen = resp_head.fromBytes(recvBuffer, 0);
      if(parsedLen <= 0) {
         Logger.logError(logTag, "client_get_game_config: parse PRO_HEAD from recv_buf error");
         return null;
      }

      int offset = 0;
      offset += parsedLen;


      // The code is checked before decoding, so a reply meant for another command is never parsed
      // as a CountedBlob.
      if(resp_head.command != 10019) {
         Logger.logError(logTag, "client_get_game_config: recved cmd(" + resp_head.command + ") not match");
         return null;
      }
      else {
         CountedBlob resp = new CountedBlob();
         if ( resp.parseEncrypted(recvBuffer, offset) > 0) {
            return resp;
         }
         else {
            Logger.logError(logTag, "client_get_game_config: parse CLIENT_GET_SLOGIN_RSP from recv_buf error");
            return null;
         }
      }
   }

}
