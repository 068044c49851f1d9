/*
 * Static store of strings, integers and media resources keyed by short numbers, all guarded by
 * lock. The first getString, getData or hasSession fills built-in default strings, then overlays
 * records read from the record store "rc". saveToStorage writes the whole cache back in the same
 * layout: a short key, a type byte, then the payload. putRecord and putData replace single entries
 * in memory; putRecord with key 51 also persists the whole cache.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceStore {
	/**
	 * Created inside loadFromStorage; getInt checks it for null before use.
	 */
	private static Hashtable cache;
	private static boolean loaded;
	private static Object lock;

	static {
		new Short((short) 30002);
		loaded = false;
		lock = new Object();
		new Object();
	}

	private static void removeEntry(Short key) {
		if (cache.containsKey(key)) {
			cache.remove(key);
		}

	}

	/**
	 * Runs at most once, because loaded is checked under the lock. Because loaded is set in
	 * finally, a failed read leaves the defaults plus whatever records were read before the
	 * failure, and loading is not retried.
	 */
	private static void loadFromStorage() {
		synchronized (lock) {
			if (!loaded) {
				try {
					cache = new Hashtable();
					putString((short) 30004, "Логин");
					putString((short) 30005, "Пароль");
					putString((short) 30006, "Сервер");
					putString((short) 30007, "Настройки");
					putString((short) 139, "Выйти");
					putString((short) 205, "Подключиться");
					putString((short) 62, "Ошибка подключения к серверу. Пришёл не ожидаемый пакет.");
					putString((short) 63, "Подключение запрещено. Возможно, необходимо дать разрешение программе на доступ к сети.");
					putString((short) 64, "Ошибка подключения к серверу");
					putString((short) 65, "Не удаётся подключиться к серверу.\nДля того, чтобы выполнить подключение к резервному серверу на некоторых моделях телефонов требуется перезапуск программы.\n\nЗакрыть программу?");
					putString((short) 190, "Да");
					putString((short) 191, "Нет");
					putString((short) 193, "OK");
					putString((short) 278, "Подключение");
					putString((short) 279, "Интерфейс");
					putString((short) 280, "Сервер");
					putString((short) 281, "Контроллер");
					putString((short) 282, "Запуск");
					putString((short) 289, "Загрузка");
					putString((short) 307, "Осн. окно");
					putString((short) 308, "Осн.поток");
					putString((short) 165, "Ошибка");
					putString((short) 214, "Не задан логин/пароль");
					putString((short) 189, "Отмена");
					putString((short) 334, "Taxi");
					// The start menu, its settings and About work before the server sends labels.
					putString((short) 30003, "Соединение");
					putString((short) 136, "Меню");
					putString((short) 137, "Подключиться");
					putString((short) 138, "О программе");
					putString((short) 192, "Назад");
					putString((short) 194, "Выбор");
					putString((short) 234, "О программе");
					putString((short) 235, "Версия");
					putString((short) 283, "Возможности");
					putString((short) 236, "GPS (JSR-179)");
					putString((short) 237, "Bluetooth (JSR-82)");
					putString((short) 238, "COM-порты");
					putString((short) 239, "нет");
					putString((short) 240, "Файлы (JSR-75)");
					putString((short) 241, "Контакты (JSR-75)");
					putString((short) 242, "Платформа");
					putString((short) 243, "Профиль");
					putString((short) 244, "Язык");
					putString((short) 245, "Форматы звука");
					putString((short) 246, "Свободно");
					putString((short) 247, "Всего памяти");
					DataInputStream stream = null;

					try {
						// Stored records override the built-in defaults.
						if ((stream = BinaryUtils.readRecordStore("rc", null)) != null) {
							Object record = null;

							while (stream.available() > 0) {
								Short key = new Short(stream.readShort());
								// Type byte 0 is a UTF string, 1 an int, 2 flags plus
								// length-prefixed bytes decoded as an image, and 3 the same layout
								// kept as raw data.
								switch (stream.readByte()) {
								case 0:
									record = stream.readUTF();
									break;
								case 1:
									record = new Integer(stream.readInt());
									break;
								case 2:
									byte flags = stream.readByte();
									int len = stream.readInt();
									byte[] bfr = new byte[len];
									stream.readFully(bfr);
									record = new MediaResource((byte) 2, bfr);
									// Image decoding errors are ignored, which leaves the resource
									// holding its raw bytes without an image.
									if (len > 0) {
										try {
											((MediaResource) record).image = Image
													.createImage(bfr, 0, len);
										} catch (Throwable t) {
										}
									}

									((MediaResource) record).flags = flags;
									((MediaResource) record).format = key
											.shortValue();
									break;
								case 3:
									flags = stream.readByte();
									len = stream.readInt();
									bfr = new byte[len];
									stream.readFully(bfr);
									record = new MediaResource((byte) 3, bfr);
									((MediaResource) record).flags = flags;
									((MediaResource) record).format = key
											.shortValue();
								}

								// Replaces any built-in default stored under the same key.
								removeEntry(key);
								cache.put(key, record);
							}
						}
					} finally {
						loaded = true;
					}
				} catch (Exception ignored) {
				}

			}
		}
	}

	/**
	 * Media resources write their kind (2 or 3) as the type byte, so loadFromStorage can read them
	 * back with the same layout. Errors are swallowed.
	 */
	public static final void saveToStorage() {
		synchronized (lock) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				Enumeration e = cache.keys();

				while (e.hasMoreElements()) {
					Short key = (Short) e.nextElement();
					Object value = cache.get(key);
					out.writeShort(key.shortValue());
					if (value instanceof String) {
						out.writeByte(0);
						out.writeUTF((String) value);
					} else if (value instanceof Integer) {
						out.writeByte(1);
						out.writeInt(((Integer) value).intValue());
					} else if (value instanceof MediaResource) {
						MediaResource v = (MediaResource) value;

						out.writeByte(v.kind);
						out.writeByte(v.flags);
						out.writeInt(v.data.length);
						out.write(v.data);
					}
				}

				// Overwrites the whole "rc" record with the serialised cache.
				BinaryUtils.writeRecordStore(bytes.toByteArray(), "rc", null);
			} catch (Exception ignored) {
			}

		}
	}

	private static void putString(short key, String value) {
		synchronized (lock) {
			Short k = new Short(key);
			removeEntry(k);
			cache.put(k, value);
		}
	}

	public static boolean hasKey(short key) {
		synchronized (lock) {
			return cache.containsKey(new Short(key));
		}
	}

	/**
	 * The session key stores an int read from offset 0 of the data. Every other key stores decoded
	 * UTF text, with literal backslash-n sequences turned into newlines.
	 */
	public static void putRecord(short key, byte[] data) {
		synchronized (lock) {
			Short k = new Short(key);
			removeEntry(k);
			if (key == '\u4e27') {
				cache.put(k,
						new Integer(BinaryUtils.readInt(data, 0)));
			} else {
				String s = BinaryUtils.readUtf(data, true);
				s = TextUtil.replaceAll(s, "\\n", "\n");
				cache.put(k, s);
				// Key 51 additionally stores an empty string under another key and saves the whole
				// cache.
				if (key == 51) {
					putString((short) '\u7532', "");
					saveToStorage();
				}

			}
		}
	}

	/**
	 * The format argument goes to the MediaResource constructor, the slot that loading fills with
	 * kind 2 or 3, while the format field is set to the key.
	 */
	public static void putData(short key, byte format, byte flags,
							   byte[] payload) {
		synchronized (lock) {
			Short k = new Short(key);
			removeEntry(k);
			MediaResource d;
			(d = new MediaResource(format, payload)).flags = flags;
			d.format = key;
			cache.put(k, d);
		}
	}

	/**
	 * Loads on first use; a missing key yields an empty string.
	 */
	public static final String getString(short key) {
		if (!loaded) {
			loadFromStorage();
		}

		Short k = new Short(key);
		synchronized (lock) {
			if (!cache.containsKey(k)) {
				return "";
			}

			return (String) cache.get(k);
		}
	}

	/**
	 * Loads on first use; a missing key yields null.
	 */
	public static final MediaResource getData(short key) {
		if (!loaded) {
			loadFromStorage();
		}

		Short k = new Short(key);
		synchronized (lock) {
			if (!cache.containsKey(k)) {
				return null;
			}

			return (MediaResource) cache.get(k);
		}
	}

	/**
	 * True only when the stored session value is positive.
	 */
	public static boolean hasSession() {
		synchronized (lock) {
			loadFromStorage();
			return getInt((short) '\u4e27', 0) > 0;
		}
	}

	// Always reads the session entry, whatever key is passed.
	public static int getInt(short key, int defaultValue) {
		synchronized (lock) {
			Short k = new Short((short) '\u4e27');
			// A null cache or a missing entry yields 0.
			return cache != null && cache.containsKey(k) ? ((Integer) cache
					.get(k)).intValue() : 0;
		}
	}
}
