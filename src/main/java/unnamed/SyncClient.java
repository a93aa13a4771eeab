package unnamed;

import app.auth.SignatureGuard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.bridania.baby.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SyncClient {
	private static final int SYNC_CHILDREN = 0;
	private static final int SYNC_OTHERS = 1;
	private static final int SYNC_NURSE = 2;
	private static final int SYNC_EVENTS = 3;
		
	private static final String TABLES[] = { "child", "other", "nurse", "data" };

	private Object requestLock = new Object();
	
	private HttpPost activeRequest;
	private boolean cancelled = false;
	
	private Context context;
	private BabyTrackerDatabase store;
	private SharedPreferences prefs;
	private SharedPreferences defaultPrefs;
	private SyncProgressListener listener;
	private String cookie;
	
	private int resultCode;
	private String resultMessage;
	
	public SyncClient(BabyTrackerDatabase store, SharedPreferences prefs, Context ctx, SyncProgressListener listener) {
		this.store = store;
		this.prefs = prefs;
		this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.context = ctx;
		this.listener = listener;
		this.cookie = prefs.getString("syncCookie", null);
	}
	
	private void notifyFinished() {
		if (listener != null) {
			listener.onStart2();
		}
	}
	
	private void reportProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
	
	private void reportResult(int resultCode, String resultMessage) {
		if (listener != null) {
			listener.onProgressMessage(resultCode, resultMessage);
		}
	}
	
	private boolean checkCancelled() {
		if (Thread.interrupted()) {
			resultCode = -2;
			resultMessage = null;
			return true;
		}
		Thread.yield();
		return false;
	}
	
	public final void cancel() {
		synchronized (requestLock) {
			cancelled = true;
			if (activeRequest != null) {
				activeRequest.abort();
				activeRequest = null;
			}
		}
	}
	
	public final void performSync(boolean useTransaction) {
		synchronized (requestLock) {
			cancelled = false;
		}
		if (listener != null) { listener.onFinish(); }
		boolean extStorage = ExportHelper.isStorageAvailable(null, false);
		Cursor c = null;
		DataOutputStream out = null;
		ArrayList<HashMap<UUID, Long>> maps = new ArrayList<HashMap<UUID, Long>>();
		File f = null;
		Checksum ch = new CRC32();
		try {
			reportProgress(0);
			if (useTransaction) {
				store.getDatabase().beginTransaction();
			}
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			long lastMod = store.getLastModified();
			int records = store.countRecords();
			boolean includesDeleted = store.hasDeletedRecords();
			long lastSync = prefs.getLong("lastSync", 0);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 300000);
			HttpClient client = new DefaultHttpClient(params);
			
			synchronized (requestLock) {
				activeRequest = new HttpPost("http://sync.example/track/sync-check.html");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cookie", cookie));
				nameValuePairs.add(new BasicNameValuePair("version", Integer.toString(9)));
				nameValuePairs.add(new BasicNameValuePair("deviceId", deviceId));
				nameValuePairs.add(new BasicNameValuePair("lastMod", Long.toString(lastMod)));
				nameValuePairs.add(new BasicNameValuePair("dataCount", Integer.toString(records)));
				nameValuePairs.add(new BasicNameValuePair("deleted", includesDeleted ? "1" : "0"));
				nameValuePairs.add(new BasicNameValuePair("lastSync", Long.toString(lastSync)));
				activeRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			HttpEntity entity = client.execute(activeRequest).getEntity();
			String myOpenId = null;
			if (entity == null) {
				resultCode = -1;
				resultMessage = "Connection error";
				return;
			}
			
			synchronized (requestLock) {
				activeRequest = null;
			}
			DataInputStream data = new DataInputStream(entity.getContent());
			int op;
			try {
				op = data.readInt();
				if (op == 5) {
					myOpenId = data.readUTF();
				} else if (op == 6) {
					resultMessage = data.readUTF();
					resultCode = -5;
					return;
				} else if (op == 0) {
					resultMessage = data.readUTF();
					if ("Invalid login information.".equals(resultMessage)) {
						resultCode = -4;
					} else {
						resultCode = -1;
					}
					return;
				} else if (op == 4) {
					resultCode = 0;
					return;
				}
			} finally {
				data.close();
			}
			
			reportProgress(1);
					
			System.currentTimeMillis();
			f = new File(this.context.getFilesDir(), ".sync." + System.currentTimeMillis());
			out = null;
			
			// create a file
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			if (!f.exists() || !f.canWrite()) {
				resultCode = -1;
				resultMessage = "Unable to create temp file for sync";
				return;
			}
			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream fout = new BufferedOutputStream(fos);
			CheckedOutputStream cout = new CheckedOutputStream(fout, ch);
			out = new DataOutputStream(cout);
			if (checkCancelled()) { return; }
			writeMultipartHeader(out);
			
			ch.reset();
			if (myOpenId == null) {
				resultCode = -1;
				resultMessage = "No session";
				return;
			}
			out.writeUTF(myOpenId);
			out.writeUTF(this.cookie);
			
			out.writeInt(0);
			
			// uuids and modification times of every local record
			for (int i = 0; i < TABLES.length; ++i) {
				String table = TABLES[i];
				HashMap<UUID, Long> uuidMap = new HashMap<UUID, Long>();
				maps.add(uuidMap);
				System.currentTimeMillis();
				try {
					c = store.getUuidsForTable(table);
					int uuids = 0;
					if (c != null) {
						c.moveToFirst();
						uuids = c.getCount();
					}
					System.currentTimeMillis();
					out.writeInt(uuids);
					for (int j = 0; j < uuids; ++j) {
						long uuidLeast = c.getLong(0);
						long uuidMost = c.getLong(1);
						out.writeLong(uuidLeast);
						out.writeLong(uuidMost);
						long lastModified = c.getLong(2);
						out.writeLong(lastModified);
						long id = c.getLong(3);
						uuidMap.put(new UUID(uuidMost, uuidLeast), id);
						if (j % 100 == 0 && checkCancelled()) {
							return;
						}
						c.moveToNext();
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}

			// buttons and deleted
			List<ButtonInfo> buttons = store.getButtons();
			int buttons2 = buttons.size();
			out.writeInt(buttons2);
			for (int i = 0; i < buttons2; ++i) {
				ButtonInfo button = buttons.get(i);
				out.writeLong(button.createdMillis);
				out.writeLong(button.modifiedMillis);
				out.writeLong(button.childUuidLeast);
				out.writeLong(button.childUuidMost);
				
				out.writeLong(button.typeUuidLeast);
				out.writeLong(button.typeUuidMost);
				out.writeInt(button.orderIndex);
			}
			
			c = store.getDeletedUuids();
			int deleted2 = c.getCount();
			out.writeInt(deleted2);
			UUID [] deleted3 = new UUID[deleted2];
			for (int i = 0; i < deleted2; ++i) {
				long uuidLeast = c.getLong(0);
				long uuidMost = c.getLong(1);
				UUID uuid = new UUID(uuidMost, uuidLeast);
				deleted3[i] = uuid;
				out.writeLong(uuidLeast);
				out.writeLong(uuidMost);
				c.moveToNext();
			}
			c.close();
			c = null;
			writeMultipartFooter(out, ch, this.context);
			out.writeBytes("\r\n");
			out.writeBytes("--*****--\r\n");
			boolean result = closeSyncStreams(out, fout, fos);
			if (!result) {
				resultCode = -1;
				resultMessage = "Unable to close sync file";
				return;
			}
			backupSyncFile(f);
			if (checkCancelled()) { return; }
			synchronized (requestLock) {
				activeRequest = new HttpPost("http://sync.example/track/sync-compare.html");
				FileEntity fileEntity = new FileEntity(f,
						"multipart/form-data;boundary=*****");
				activeRequest.setEntity(fileEntity);
			}
			entity = client.execute(activeRequest).getEntity();
			if (entity == null) {
				resultCode = -1;
				resultMessage = "Unable to create temp file";
				return;
			}
			synchronized (requestLock) {
				activeRequest = null;
			}
			if (checkCancelled()) { return; }
			// uuids the server asks for, per table
			ArrayList<List<UUID>> need = new ArrayList<List<UUID>>(4);
			reportProgress(2);
			SQLiteStatement insert = null;
			SQLiteStatement update = null;
			boolean anyReceivingData = false;
			try {
				data = new DataInputStream(entity.getContent());
				op = data.readInt();
				if (op != 0) {
					store.deleteDeletedUuids(deleted3);
				}
				if (op == 0) {
					resultMessage = data.readUTF();
				} else if (op == 2) {
					for (int i = 0; i < 4; ++i) {
						if (i == 3) {
							insert.close();
							update.close();
							insert = store.getDatabase().compileStatement("insert into data " +
									"(uuid_least, uuid_most, created, modified, start, end, extra, notes, units, paused_at, paused_length, child_uuid_least, child_uuid_most, type_uuid_least, type_uuid_most, amt) values" +
									"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
							update = store.getDatabase().compileStatement("update data set " +
									"created = ?, modified = ?, start = ?, end = ?, extra = ?, notes = ?, units = ?, paused_at = ?, paused_length = ?, child_uuid_least = ?, child_uuid_most = ?, type_uuid_least = ?, type_uuid_most = ?, amt = ? where _id = ?");
						} else if (i == 2) {
							insert = store.getDatabase().compileStatement("insert into nurse " +
									"(uuid_least, uuid_most, created, modified, left_uuid_least, left_uuid_most, right_uuid_least, right_uuid_most, running) values" +
									"(?, ?, ?, ?, ?, ?, ?, ?, ?)");
							update = store.getDatabase().compileStatement("update nurse set " +
									"created = ?, modified = ?, left_uuid_least = ?, left_uuid_most = ?, right_uuid_least = ?, right_uuid_most = ?, running = ? where _id = ?");
						}
						HashMap<UUID, Long> uuidMap = maps.get(i);
						int lengthUuids = data.readInt();
						ArrayList<UUID> uuids3 = new ArrayList<UUID>(lengthUuids);
						need.add(uuids3);
						for (int j = 0; j < lengthUuids; ++j) {
							long least = data.readLong();
							long most = data.readLong();
							uuids3.add(new UUID(most, least));
						}
						int lengthRecords = data.readInt();
						if (lengthRecords > 0) {
							anyReceivingData = true;
						}
						for (int j = 0; j < lengthRecords; ++j) {
							if (j % 100 == 0 && checkCancelled()) { return; }
							if (i == SYNC_CHILDREN) {
								ButtonRow row = new ButtonRow();
								row.uuidLeast = data.readLong();
								row.uuidMost = data.readLong();
								
								row.created = data.readLong();
								row.modified = data.readLong();
								row.name = data.readUTF();
								row.gender = data.readInt();
								row.birthDate = data.readLong();
								row.image = readImageFile(data, this.context);
								row.sortOrder = data.readInt();
								Long localId = uuidMap.get(new UUID(row.uuidMost, row.uuidLeast));
								if (localId == null) {
									store.insertChild(row.uuidLeast, row.uuidMost, row.created, row.modified, row.name, row.image, row.gender, row.birthDate, row.sortOrder);
								} else {
									row.id = localId;
									store.updateChildFull(row.id, row.name, row.image, row.gender, row.birthDate, row.created, row.modified, row.sortOrder);
								}
							} else if (i == SYNC_OTHERS) {
								long uuidLeast = data.readLong();
								long uuidMost = data.readLong();
								long created = data.readLong();
								long modified = data.readLong();
								String label = data.readUTF();
								int isBreast = data.readBoolean() ? 1 : 0;
								String image = data.readUTF();
								int amount = data.readInt();
								String imageData = readImageFile(data, this.context);
								if (imageData == null) {
									imageData = image;
								}
								Long localId = uuidMap.get(new UUID(uuidMost, uuidLeast));
								if (localId == null) {
									store.insertOtherWithUuid(uuidLeast, uuidMost, created, modified, label, imageData, isBreast, amount);
								} else {
									store.updateOtherRecord(localId.longValue(), created, modified, label, imageData, isBreast, amount);
								}
							} else if (i == SYNC_NURSE) {
								long id = data.readLong();
								UUID uuid = new UUID(data.readLong(), id);
								long created = data.readLong();
								long modified = data.readLong();
								long left = data.readLong();
								UUID leftUuid = new UUID(data.readLong(), left);
								long right = data.readLong();
								UUID rightUuid = new UUID(data.readLong(), right);
								boolean running = data.readBoolean();
								Long localId = uuidMap.get(uuid);
								if (localId == null) {
									insert.clearBindings();
									insert.bindLong(1, uuid.getLeastSignificantBits());
									insert.bindLong(2, uuid.getMostSignificantBits());
									insert.bindLong(3, created);
									insert.bindLong(4, modified);
									insert.bindLong(5, leftUuid.getLeastSignificantBits());
									insert.bindLong(6, leftUuid.getMostSignificantBits());
									insert.bindLong(7, rightUuid.getLeastSignificantBits());
									insert.bindLong(8, rightUuid.getMostSignificantBits());
									insert.bindLong(9, running ? 1 : 0);
									insert.execute();
								} else {
									update.clearBindings();
									update.bindLong(1, created);
									update.bindLong(2, modified);
									update.bindLong(3, leftUuid.getLeastSignificantBits());
									update.bindLong(4, leftUuid.getMostSignificantBits());
									update.bindLong(5, rightUuid.getLeastSignificantBits());
									update.bindLong(6, rightUuid.getMostSignificantBits());
									update.bindLong(7, running ? 1 : 0);
									update.bindLong(8, localId);
									update.execute();
								}
							} else if (i == SYNC_EVENTS) {
								long uuidLeast = data.readLong();
								long uuidMost = data.readLong();
								long created = data.readLong();
								long modified = data.readLong();
								long childLeast = data.readLong();
								long childMost = data.readLong();
								long typeLeast = data.readLong();
								long typeMost = data.readLong();
								long start = data.readLong();
								long end = data.readLong();
								String amountText = data.readUTF();
								float value = 0f;
								if (amountText != null && !amountText.equals("")) {
									try {
										value = Float.valueOf(amountText);
									} catch (NumberFormatException e) {
									}
								}
								long units = data.readInt();
								String notes = data.readUTF();
								long pausedAt = data.readLong();
								long pausedLength = data.readLong();
								float amount = data.readFloat();
								Long localId = uuidMap.get(new UUID(uuidMost, uuidLeast));
								String extra = null;
								if (extStorage) {
									Uri uri = null;
									if (localId != null) {
										Cursor eventCursor = store.getEventCursorByUuid(uuidLeast, uuidMost);
										if (eventCursor != null && eventCursor.getCount() > 0) {
											eventCursor.moveToFirst();
											String existingUri = eventCursor.getString(5);
											if (existingUri != null) {
												uri = Uri.parse(existingUri);
											}
											eventCursor.close();
										}
									}
									extra = PicturePicker.saveStream(this.context.getContentResolver(), data, uri);
								} else {
									// skip the image bytes and keep the record older than the server's copy
									byte [] b6 = new byte[data.readInt()];
									if (b6.length > 0) {
										data.readFully(b6);
									}
									modified -= 1;
								}
								boolean photoType = typeLeast == 2147483613L && typeMost == 2147483613L;
								if (localId == null) {
									insert.clearBindings();
									insert.bindLong(1, uuidLeast);
									insert.bindLong(2, uuidMost);
									insert.bindLong(3, created);
									insert.bindLong(4, modified);
									insert.bindLong(5, start);
									insert.bindLong(6, end);
									
									if (photoType) {
										if (extra == null) {
											insert.bindNull(7);
										} else {
											insert.bindString(7, extra);
										}
									} else {
										insert.bindDouble(7, value);
									}
									
									insert.bindString(8, notes);
									insert.bindLong(9, units);
									insert.bindLong(10, pausedAt);
									insert.bindLong(11, pausedLength);
									insert.bindLong(12, childLeast);
									insert.bindLong(13, childMost);
									insert.bindLong(14, typeLeast);
									insert.bindLong(15, typeMost);
									insert.bindDouble(16, amount);
									insert.execute();
								} else {
									update.clearBindings();
									update.bindLong(1, created);
									update.bindLong(2, modified);
									update.bindLong(3, start);
									update.bindLong(4, end);
									if (photoType) {
										if (extra == null) {
											update.bindNull(5);
										} else {
											update.bindString(5, extra);
										}
									} else {
										update.bindDouble(5, value);
									}
									update.bindString(6, notes);
									update.bindLong(7, units);
									update.bindLong(8, pausedAt);
									update.bindLong(9, pausedLength);
									update.bindLong(10, childLeast);
									update.bindLong(11, childMost);
									update.bindLong(12, typeLeast);
									update.bindLong(13, typeMost);
									update.bindDouble(14, amount);
									update.bindLong(15, localId);
									update.execute();
								}
							}
						}
						
						// records deleted on the server
						int lengthDeleted = data.readInt();
						if (lengthDeleted > 0) {
							anyReceivingData = true;
						}
						for (int j = 0; j < lengthDeleted; ++j) {
							long least = data.readLong();
							long most = data.readLong();
							store.deleteByUuid(TABLES[i], least, most);
						}
					}
					int buttonCount = data.readInt();
					for (int j = 0; j < buttonCount; ++j) {
						long uuidLeast = data.readLong();
						long uuidMost = data.readLong();
						long childLeast = data.readLong();
						long childMost = data.readLong();
						long typeLeast = data.readLong();
						long typeMost = data.readLong();
						int position = data.readInt();
						store.saveButton(childLeast, childMost, typeLeast, typeMost, position, uuidLeast, uuidMost);
					}
				}
			} finally {
				try {
					data.close();
				} catch (IOException e) {
				}
				if (insert != null) { insert.close(); }
				if (update != null) { update.close(); }
				if (op == 2 && anyReceivingData) {
					ReminderScheduler.rescheduleAllAlarms(this.context, store);
					WidgetUpdater.updateAllWidgets(this.context, store, prefs, defaultPrefs);
					notifyFinished();
				}
			}
			if (op == 2 || op == 1) {
				if (!prefs.contains("synced")) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("synced", true);
					editor.commit();
				}
				if (!f.exists() || !f.canWrite()) {
					resultCode = -1;
					resultMessage = "Unable to create temp file for sync";
					return;
				}
				fos = new FileOutputStream(f);
				fout = new BufferedOutputStream(fos);
				ch.reset();
				cout = new CheckedOutputStream(fout, ch);
				out = new DataOutputStream(cout);
				writeMultipartHeader(out);
				out.writeUTF(myOpenId);
				out.writeUTF(this.cookie);
			}
			if (op == 0) {
				resultCode = -1;
			} else if (op == 1) {
				writeAllRecords(out);
				writeMultipartFooter(out, ch, this.context);
				out.writeBytes("\r\n");
				out.writeBytes("--*****--\r\n");
				result = closeSyncStreams(out, fout, fos);
				if (!result) {
					resultCode = -1;
					resultMessage = "Unable to close sync file";
					return;
				}
				backupSyncFile(f);
				if (checkCancelled()) { return; }
				synchronized (requestLock) {
					activeRequest = new HttpPost("http://sync.example/track/sync-receive.html");
					FileEntity fileEntity = new FileEntity(f,
							"multipart/form-data;boundary=*****");
					activeRequest.setEntity(fileEntity);
				}
				entity = client.execute(activeRequest).getEntity();
				synchronized (requestLock) {
					activeRequest = null;
				}
				if (entity == null) {
					resultMessage = "No response from web server";
					resultCode = -1;
				} else {
					DataInputStream fromServer = new DataInputStream(entity.getContent());
					try {
						int response = fromServer.readInt();
						if (response != 4) {
							resultCode = -1;
							resultMessage = fromServer.readUTF();
						}
					} finally {
						try {
							fromServer.close();
						} catch (IOException e) {
						}
					}
				}
			} else if (op == 2) {
				int sent = 0;
				for (int i = 0; i < 4; ++i) {
					sent += need.get(i).size();
				}
				if (sent > 0) {
					writeChangedRecords(out, need);
					writeMultipartFooter(out, ch, this.context);
					out.writeBytes("\r\n");
					out.writeBytes("--*****--\r\n");
					result = closeSyncStreams(out, fout, fos);
					if (!result) {
						resultCode = -1;
						resultMessage = "Unable to close sync file";
						return;
					}
					backupSyncFile(f);
					if (checkCancelled()) { return; }
					synchronized (requestLock) {
						activeRequest = new HttpPost("http://sync.example/track/sync-receive.html");
						FileEntity fileEntity2 = new FileEntity(f,
								"multipart/form-data;boundary=*****");
						activeRequest.setEntity(fileEntity2);
					}
					entity = client.execute(activeRequest).getEntity();
					synchronized (requestLock) {
						activeRequest = null;
					}
					if (entity == null) {
						resultMessage = "No response from web server";
						resultCode = -1;
					} else {
						DataInputStream fromServer = new DataInputStream(entity.getContent());
						try {
							int response = fromServer.readInt();
							if (response != 4) {
								resultCode = -1;
								resultMessage = fromServer.readUTF();
							}
						} finally {
							try {
								fromServer.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
			if (useTransaction) {
				store.getDatabase().setTransactionSuccessful();
			}
		} catch (InterruptedException ex) {
			// cancelled while writing records; checkCancelled() already set the result
		} catch (IOException ex) {
			// network or file failure; an aborted request also ends here
			ex.getMessage();
			synchronized (requestLock) {
				if (cancelled) {
					resultCode = -2;
				}
			}
			if (resultCode != -2) {
				Log.e("SyncH", "io error", ex);
				resultMessage = context.getResources().getString(R.string.connection_error);
				resultCode = -1;
			}
		} catch (Exception ex) {
			Log.e("SyncH", "error", ex);
			resultMessage = ex.getMessage();
			resultCode = -1;
			reportUncaught(ex);
		} finally {
			if (useTransaction) {
				store.getDatabase().endTransaction();
			}
			reportResult(resultCode, resultMessage);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (f != null) {
				if (!f.delete()) {
					f.deleteOnExit();
				}
			}
			if (c != null) {
				c.close();
			}
		}
	}
	
	private void backupSyncFile(File f) {
		try {
			if (ExportHelper.isStorageAvailable(this.context, true)) {
				File export = ExportHelper.getExportFile(this.context, "sync.hack.safe.to.delete");
				if (!export.exists()) {
					export.createNewFile();
				}
				if (export.canWrite()) {
					ExportHelper.copyFile(f, export);
				}
			}
		} catch (IOException ex) {
			Log.d("SyncH", "copy error", ex);
		}
	}
	
	private void writeChangedRecords(DataOutputStream out, ArrayList<List<UUID>> need) throws Exception {
		int cur = 0;
		boolean storageAvailable = ExportHelper.isStorageAvailable(null, false);
		// write out the records the server asked for
		ArrayList<Long> markedModified = new ArrayList<Long>();
		for (int t = 0; t < 4; ++t) {
			List<UUID> uuids = need.get(t);
			int uuidsMax = uuids.size();
			out.writeInt(uuidsMax); // indicate uuid count
			for (int s = 0; s < uuidsMax; ++s) {
				cur += 1;
				UUID uuid = uuids.get(s);
				if (cur % 500 == 0 && checkCancelled()) {
					InterruptedException interrupted = new InterruptedException();
					SignatureGuard.onThrow(interrupted);
					throw interrupted;
				}
				Cursor c = null;
				try {
					// write out as events
					if (t == SYNC_EVENTS) {
						c = store.getEventCursorByUuid(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
						if (c != null && c.getCount() > 0) {
							out.writeBoolean(true);
							long typeLeast = c.getLong(0);
							long typeMost = c.getLong(1);
							boolean photoType = typeLeast == 2147483613L &&
									typeMost == 2147483613L;
							long uuidLeast = c.getLong(12);
							long uuidMost = c.getLong(13);
							long created = c.getLong(14);
							long modified = c.getLong(15);
							out.writeLong(uuidLeast);
							out.writeLong(uuidMost);
							out.writeLong(created);
							out.writeLong(modified);
							
							// child uuid, type uuid, start and end
							out.writeLong(c.getLong(6));
							out.writeLong(c.getLong(7));
							out.writeLong(typeLeast);
							out.writeLong(typeMost);
							long start = c.getLong(3);
							long end = c.getLong(4);
							out.writeLong(start);
							out.writeLong(end);
							String dateOrAmount = c.getString(5);
							
							if (dateOrAmount == null || dateOrAmount.length() == 0 || photoType) {
								out.writeUTF("");
							} else {
								out.writeUTF(dateOrAmount);
							}
							
							int units = c.getInt(9);
							out.writeInt(units);
							String notes = c.getString(8);
							if (notes == null || notes.length() == 0) {
								out.writeUTF("");
							} else {
								out.writeUTF(notes);
							}
							long pausedAt = c.getLong(10);
							out.writeLong(pausedAt);
							long pausedLength = c.getLong(11);
							out.writeLong(pausedLength);
							float amount = c.getFloat(16);
							out.writeFloat(amount);
							boolean saveToFile = storageAvailable && photoType;
							out.writeBoolean(saveToFile);
							if (saveToFile) {
								writeImage(out, dateOrAmount);
							} else if (photoType && dateOrAmount != null && dateOrAmount.length() > 0) {
								markedModified.add(uuidLeast);
								markedModified.add(uuidMost);
							}
						} else {
							out.writeBoolean(false);
						}
					} else if (t == SYNC_CHILDREN) {
						// write out as children
						c = store.getChildByUuid(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
						if (c != null && c.getCount() == 1) {
							out.writeBoolean(true);
							out.writeLong(uuid.getLeastSignificantBits());
							out.writeLong(uuid.getMostSignificantBits());
							out.writeLong(c.getLong(5));
							out.writeLong(c.getLong(6));
							out.writeUTF(c.getString(0));
							out.writeInt(c.getInt(2));
							out.writeLong(c.getLong(3));
							String image = c.getString(1);
							writeImage(out, image);
							out.writeInt(c.getInt(7));
						} else {
							out.writeBoolean(false);
						}
					} else if (t == SYNC_OTHERS) {
						// write out as others
						c = store.getOtherCursorByUuid(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
						if (c != null && c.getCount() == 1) {
							out.writeBoolean(true);
							out.writeLong(c.getLong(1));

							out.writeLong(c.getLong(2));
							
							
							out.writeLong(c.getLong(7));
							out.writeLong(c.getLong(8));
							
							String label = c.getString(3);
							out.writeUTF(label == null ? "" : label);
							int isBreast = c.getInt(4);
							out.writeBoolean(isBreast == 1);
							String image = c.getString(5);
							out.writeUTF(image == null ? "" : image);
							int amount = c.getInt(6);
							out.writeInt(amount);
							writeImage(out, image);
						} else {
							out.writeBoolean(false);
						}
					} else if (t == SYNC_NURSE) {
						// write out as nurse records
						c = store.getNurseByUuid(uuid.getLeastSignificantBits(), uuid.getMostSignificantBits());
						if (c != null && c.getCount() == 1) {
							out.writeBoolean(true);
							out.writeLong(c.getLong(0));
							out.writeLong(c.getLong(1));
							
							out.writeLong(c.getLong(2));
							out.writeLong(c.getLong(3));
							
							out.writeLong(c.getLong(4));
							out.writeLong(c.getLong(5));
							
							out.writeLong(c.getLong(6));
							out.writeLong(c.getLong(7));
							
							int isRunning = c.getInt(8);
							out.writeBoolean(isRunning == 1);
						} else {
							out.writeBoolean(false);
						}
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
		if (!markedModified.isEmpty()) {
			store.markModified(markedModified);
		}
	}
	
	private void writeAllRecords(DataOutputStream out) throws Exception {
		boolean storageAvailable = ExportHelper.isStorageAvailable(null, false);
		Cursor c = null;
		c = store.getChildrenOrdered();	
		int childrenMax = c != null ? c.getCount() : 0;
		if (c != null) {
			c.moveToFirst();
		}
		out.writeInt(childrenMax); // indicate child count
		for (int b = 0; b < childrenMax; ++b) {
			out.writeBoolean(true);
			out.writeLong(c.getLong(1));
			out.writeLong(c.getLong(2));
			out.writeLong(c.getLong(7));
			out.writeLong(c.getLong(8));
			out.writeUTF(c.getString(3));
			out.writeInt(c.getInt(5));
			out.writeLong(c.getLong(6));
			String image = c.getString(4);
			writeImage(out, image);
			out.writeInt(c.getInt(9));
			c.moveToNext();
		}
		c.close();
		if (checkCancelled()) {
			InterruptedException interrupted = new InterruptedException();
			SignatureGuard.onThrow(interrupted);
			throw interrupted;
		}
		c = store.getAllOthers();
		int othersMax = c != null ? c.getCount() : 0;
		if (c != null) {
			c.moveToFirst();
		}
		out.writeInt(othersMax); // indicate other count
		for (int m = 0; m < othersMax; ++m) {
			out.writeBoolean(true);
			out.writeLong(c.getLong(1));
			out.writeLong(c.getLong(2));
			out.writeLong(c.getLong(7));
			out.writeLong(c.getLong(8));
			String label = c.getString(3);
			out.writeUTF(label == null ? "" : label);
			int isBreast = c.getInt(4);
			out.writeBoolean(isBreast == 1);
			String image = c.getString(5);
			out.writeUTF(image == null ? "" : image);
			int amount = c.getInt(6);
			out.writeInt(amount);
			writeImage(out, image);
			c.moveToNext();
		}
		c.close();
		if (checkCancelled()) {
			InterruptedException interrupted = new InterruptedException();
			SignatureGuard.onThrow(interrupted);
			throw interrupted;
		}
		c = store.getAllNurseCursor();
		int nurseMax = 0;
		if (c != null) {
			nurseMax = c.getCount();
			c.moveToFirst();
		}
		out.writeInt(nurseMax);
		for (int m = 0; m < nurseMax; ++m) {
			out.writeBoolean(true);
			out.writeLong(c.getLong(0));
			out.writeLong(c.getLong(1));
			
			out.writeLong(c.getLong(2));
			out.writeLong(c.getLong(3));
			
			out.writeLong(c.getLong(4));
			out.writeLong(c.getLong(5));
			
			out.writeLong(c.getLong(6));
			out.writeLong(c.getLong(7));
			
			int running = c.getInt(8);
			out.writeBoolean(running == 1);
			c.moveToNext();
			if (m % 100 == 0 && checkCancelled()) {
				InterruptedException interrupted = new InterruptedException();
				SignatureGuard.onThrow(interrupted);
				throw interrupted;
			}
		}
		c.close();
		c = store.getAllEvents();
		int dataMax = c != null ? c.getCount() : 0;
		if (c != null) {
			c.moveToFirst();
		}
		out.writeInt(dataMax); // indicate data count
		for (int j = 0; j < dataMax; ++j) {
			out.writeBoolean(true);
			long typeLeast = c.getLong(0);
			long typeMost = c.getLong(1);
			boolean photoType = typeLeast == 2147483613L &&
					typeMost == 2147483613L;
			
			long uuidLeast = c.getLong(12);
			long uuidMost = c.getLong(13);
			long created = c.getLong(14);
			long modified = c.getLong(15);
			out.writeLong(uuidLeast);
			out.writeLong(uuidMost);
			out.writeLong(created);
			out.writeLong(modified);
			
			// child uuid, type uuid, start and end
			out.writeLong(c.getLong(6));
			out.writeLong(c.getLong(7));
			out.writeLong(typeLeast);
			out.writeLong(typeMost);
			long start = c.getLong(3);
			long end = c.getLong(4);
			out.writeLong(start);
			out.writeLong(end);
			String dateOrAmount = c.getString(5);
			
			if (dateOrAmount == null || dateOrAmount.length() == 0 || photoType) {
				out.writeUTF("");
			} else {
				out.writeUTF(dateOrAmount);
			}
			
			int units = c.getInt(9);
			out.writeInt(units);
			String notes = c.getString(8);
			if (notes == null || notes.length() == 0) {
				out.writeUTF("");
			} else {
				out.writeUTF(notes);
			}
			long pausedAt = c.getLong(10);
			out.writeLong(pausedAt);
			long pausedLength = c.getLong(11);
			out.writeLong(pausedLength);
			float amount = c.getFloat(16);
			out.writeFloat(amount);
			boolean saveToFile = storageAvailable && photoType;
			out.writeBoolean(saveToFile);
			if (saveToFile) {
				writeImage(out, dateOrAmount);
			}
			c.moveToNext();
			if (j % 100 == 0 && checkCancelled()) {
				InterruptedException interrupted = new InterruptedException();
				SignatureGuard.onThrow(interrupted);
				throw interrupted;
			}
		}
		c.close();
		if (!storageAvailable) {
			store.markRunningModified();
		}
	}
	
	private void writeImage(DataOutputStream out, String image) throws Exception {
		InputStream is = null;
		long length = 0;
		try {
			if (image != null && image.startsWith("content://")) {
				Uri uri = Uri.parse(image);
				InputStream first = context.getContentResolver().openInputStream(uri);
				InputStream second = context.getContentResolver().openInputStream(uri);
				long [] result = new long[1];
				is = BitmapUtil.compressImage(first, second, this.context, result);
				if (is != null) { length = result[0]; }
			} else if (image != null && image.startsWith("/")) { // normal file path
				File f = new File(image);
				is = new FileInputStream(f);
				length = SignatureGuard.getFileLength(f);
			} else if (image != null && image.startsWith("file:///")) {
				image = image.substring(7);
				InputStream first = new BufferedInputStream(new FileInputStream(image));
				InputStream second = new BufferedInputStream(new FileInputStream(image));
				long [] result = new long[1];
				is = BitmapUtil.compressImage(first, second, this.context, result);
				if (is != null) { length = result[0]; }
			}
			if (is == null || length == 0) {
				out.writeInt(0);
				return;
			}
			out.writeInt((int) length);
		} catch (Throwable ex) {
			// nothing was sent yet, so the image is simply left out
			reportUncaught(ex);
			out.writeInt(0);
			return;
		}
		try {
			try {
				byte [] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Throwable ex) {
			// the length was already written, so the sync file can't be continued
			reportUncaught(ex);
			throw new Exception("Image sync error", ex);
		}
	}
	
	private static void reportUncaught(Throwable ex) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (handler != null && handler instanceof CrashLogger) {
			handler = ((CrashLogger) handler).defaultHandler;
		}
		if (handler != null && handler instanceof CrashReporter) {
			((CrashReporter) handler).logCrash(Thread.currentThread(), ex, false);
		}
	}
	
	private static void writeMultipartHeader(DataOutputStream out) throws IOException {
		out.writeBytes("--*****\r\n");
		out.writeBytes("Content-Disposition: form-data; ");
		out.writeBytes("name=\"d\";filename=\"f\"\r\n");
		out.writeBytes("Content-Type: application/octet-stream;\r\n");
		out.writeBytes("\r\n");
	}
	
	private static void writeMultipartFooter(DataOutputStream out, Checksum ch, Context c) throws IOException {
		out.writeBytes("--debug--\n");
		out.writeLong(ch.getValue());
		out.writeBytes("\n");
		try {
			String android = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			Locale l = Locale.getDefault();
			PackageInfo i = SignatureGuard.getPackageInfoSpoofed(c.getPackageManager(), c.getPackageName(), 0);
			out.writeBytes(Build.MODEL + ":" + Build.VERSION.RELEASE + ":" + l.getCountry() + ":" + l.getISO3Country() + ":" + l.getLanguage() + ":" + android + ":" + i.packageName + ":" + i.versionCode + ":");
		} catch (Exception ex) { }
	}
	
	private static boolean closeSyncStreams(DataOutputStream out, BufferedOutputStream fout, FileOutputStream fos) {
		try {
			fout.flush();
			fos.getFD().sync();
			out.close();
			return true;
		} catch (IOException io) {}
		return false;
	}
	
	private static String readImageFile(DataInputStream data, Context c) throws IOException {
		String image2 = null;
		int imageLen = data.readInt();
		if (imageLen == 0) { return null; }
		byte [] imageBuffer = new byte[imageLen];
		data.readFully(imageBuffer);
		File imageFile = new File(c.getFilesDir(), Long.toString(System.currentTimeMillis()));
		try {
			OutputStream imgOut = c.openFileOutput(imageFile.getName(), Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
			imgOut.write(imageBuffer);
			imgOut.flush();
			imgOut.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		image2 = imageFile.getAbsolutePath();
		return image2;
	}
}
