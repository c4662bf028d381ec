/*
 * Runs the MIDlet lifecycle and handles numbered commands. startApp builds the GameRoom on first
 * start and restarts its timer on every resume; pauseApp and destroyApp stop the timer, the room
 * loop and the server link. handleArgs routes each command to the server connection, the VM task,
 * the current canvas or the save store. Commands 26, 28 and 27 form one save sequence that shares
 * ready and pendingLabel: 26 clears old data and reserves space, each 28 writes a record, and 27
 * closes the store and commits the label only if every step succeeded.
 */
package com.vellavik.game.app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BattleScene;
import unnamed.GameHelper;
import unnamed.GameRoom;
import unnamed.MessageHandler;
import unnamed.MidletExit;
import unnamed.ObjectStorage;
import unnamed.PacketCache;
import unnamed.ProtocolMessages;
import unnamed.ResourceLoader;
import unnamed.SaveStore;
import unnamed.ServerConnection;
import unnamed.TextItem;
import unnamed.VMTask;

public class AppMidlet extends MIDlet implements MessageHandler {
	public static AppMidlet instance;
	
	/**
	 * True only while every step of the current save sequence has succeeded; command 26 sets it,
	 * and 28 and 27 can only clear it.
	 */
	public boolean ready;
	
	public String pendingLabel = null;

	public Display display;
	
	public GameRoom scene = null;

	public static AppMidlet getInstance() {
		return instance;
	}

	public AppMidlet() {
		instance = this;
		
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {
		GameHelper.initRandom();
		
		// The room is created only on the first start; later resumes reuse it and just restart the
		// timer.
		if (scene == null) {
			scene = new GameRoom();
			scene.startThread();
			scene.requestRepaint();
		}
		scene.startTimer();
	}

	public void pauseApp() {
		if (scene.currentSession != null) {
			PacketCache.dispatch((short)-30002);
			scene.stopTimer();
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// The room's loop and the server link's worker end, so nothing runs on after exit.
		if (scene != null) {
			scene.thread = null;
		}
		ServerConnection.shutdown();
	}

	public void setPendingArgs(String params) {
		ServerConnection.setPendingArgs(params);
	}

	public boolean handleMessage(byte messageId, byte bodyLen, Object body) {
		switch(bodyLen){
			case 16:
			// table layout: [min, max, entries for min..max]
			byte array[] = (byte[]) body;
			// Example: min -2 and max 2 need five entries, so the array must be 2 - (-2) + 3 = 7
			// bytes long; any other shape is ignored but still reported as handled.
			if(array.length > 2 && array[1] - array[0] + 3 == array.length)
				GameHelper.hitChanceTable = array;
			return true;
		}
		return false;
	}

	public boolean handleValue(byte messageId, int value) {
		return false;
	}

	public boolean handleArgs(byte messageId, Object args[], int len) {
		switch (messageId) {
		case 14:
			PacketCache.dispatch(((Integer)args[0]).shortValue());
			return true;
		case 15:
			throw new ArithmeticException("unexcepted");
		case 20:
			VMTask.getInstance().runAll((byte[][]) args[0]);
			return true;
		case 12:
			ServerConnection.getInstance().markClosing();
			return true;
		case 10:
			ServerConnection.getInstance().connect((String) args[0]);
			return true;
		case 9:
			PacketCache.dispatch((short)-30003);
			return true;
		case 0:
			// Ends the current battle and tells the server which selection was held, then clears
			// forms, caches and stored objects and reloads resource set 0.
			BattleScene session = GameHelper.getCurrentCanvas().currentSession;
			if (session != null) {
				if (session.selected != null) {
					TextItem packet = ProtocolMessages.fromText("kmq " + session.selected.typeTag);
					ServerConnection.getInstance().send(packet, -1);
				}
				GameHelper.getCurrentCanvas().currentSession = null;
				session.reset();
				session = null;
			}
			GameHelper.getCurrentCanvas().clearForms();
			PacketCache.clearCache();
			ObjectStorage.clear();
			ResourceLoader.loadResourceSet(0);
			return true;
		case 48:
			MidletExit.exitApp(this);
			return true;
		case 18:
			GameHelper.getCurrentCanvas().storeData((Integer) args[0], (byte[]) args[1]);
			return true;
		case 22:
			short id = ((Integer)args[1]).shortValue();
			if (!GameHelper.getCurrentCanvas().hasForm(id)) {
				VMTask.getInstance().setFlag(0);
			}
			return true;
		case 24:
			GameHelper.putVariable((String) args[0], (String) args[1]);
			return true;
		case 25:
			ServerConnection.getInstance().sendText((String) args[0]);
			return true;
		case 17:
			// Two args show with no extra data; five args set the subtitle first and then fall
			// through to the four-arg show, as any other count does.
			if (len == 2) {
				GameHelper.getCurrentCanvas().mainPanel.show(((Integer)args[0]).shortValue(),
						(String) args[1], 0, null);
				return true;
			} else if (len == 5) {
				GameHelper.getCurrentCanvas().mainPanel.setSubtitle((String) args[4]);
			}
			GameHelper.getCurrentCanvas().mainPanel.show(((Integer)args[0]).shortValue(),
					(String) args[1], ((Integer)args[2]).shortValue(), (byte[]) args[3]);
			return true;
		case 26:
			int requiredSpace = ((Integer)args[0]).intValue();
			pendingLabel = (String) args[1];
			SaveStore.deleteGres();
			SaveStore.clearInfo("0");
			ready = SaveStore.ensureSpace(requiredSpace);
			return true;
		case 27:
			// closeGres is called before the && so the store is closed even when an earlier step
			// already failed.
			ready = SaveStore.closeGres() && ready;
			if (ready && pendingLabel != null) {
				SaveStore.clearInfo(pendingLabel);
				ready = false;
				pendingLabel = null;
			}
			return true;
		case 28:
			byte[] encoded = (byte[]) args[0];
			// The record is saved before it is parsed, and a failed save clears ready for the rest
			// of the sequence.
			boolean saved = SaveStore.saveRecord(encoded);
			VMTask.getInstance().parseCommand(encoded, 0, encoded.length);
			ready = saved && ready;
			return true;
		case 29:
			try {
				SaveStore.loadAll(VMTask.getInstance());
			} catch (Exception loadError) {
				SaveStore.deleteGres();
				SaveStore.clearInfo("0");
			}
			return true;
		}
		return false;
	}
}
