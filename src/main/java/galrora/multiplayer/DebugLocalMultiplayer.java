package galrora.multiplayer;

import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Lets game processes on one machine meet in rooms over loopback. Processes that ask for the same
 * room name and size are put in one room; when it is full, each gets onRoomReady with the same
 * clients in the same order. The meeting point (the hub) listens on the address and port of the
 * system properties galrora.localmp.host and galrora.localmp.port (127.0.0.1:47650 by default);
 * the first process that finds no hub there starts one, and main() starts one on its own.
 * Callbacks are delivered from update(), on the caller's thread.
 */
public final class DebugLocalMultiplayer {
	private static final int JOIN = 1, SEND = 2, ALL = 3, READY = 4, DATA = 5, LEFT = 6;

	private final Listener listener;
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();
	private final Map<String, Client> clients = new HashMap<String, Client>();
	private final Socket socket;
	private final DataOutputStream out;
	private volatile boolean closed;

	public DebugLocalMultiplayer(String roomName, int playerAmount, Listener listener) {
		this.listener = listener;
		Socket socket = null;
		DataOutputStream out = null;
		try {
			socket = connect();
			out = new DataOutputStream(socket.getOutputStream());
			out.writeByte(JOIN);
			out.writeUTF(roomName);
			out.writeInt(playerAmount);
			out.flush();
			final DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					read(in);
				}
			}, "DebugLocalMultiplayer");
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			events.add(new Runnable() {
				@Override
				public void run() {
					DebugLocalMultiplayer.this.listener.onDisconnected();
				}
			});
		}
		this.socket = socket;
		this.out = out;
	}

	/** Delivers what arrived since the last call. */
	public void update() {
		Runnable event;
		while ((event = events.poll()) != null)
			event.run();
	}

	/** Leaves the room; the others are told, this client's listener is not. */
	public void disconnect() {
		closed = true;
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void read(DataInputStream in) {
		try {
			while (true) {
				int type = in.readByte();
				if (type == READY) {
					String localId = in.readUTF();
					int count = in.readInt();
					final Room room = new Room();
					for (int i = 0; i < count; i++) {
						Client client = new Client(in.readUTF());
						clients.put(client.id, client);
						room.clients.add(client);
					}
					room.localClient = clients.get(localId);
					events.add(new Runnable() {
						@Override
						public void run() {
							listener.onRoomReady(room);
						}
					});
				} else if (type == DATA) {
					final Client source = clients.get(in.readUTF());
					final byte[] data = new byte[in.readInt()];
					in.readFully(data);
					events.add(new Runnable() {
						@Override
						public void run() {
							listener.onDataReceived(source, data);
						}
					});
				} else if (type == LEFT) {
					final Client client = clients.get(in.readUTF());
					events.add(new Runnable() {
						@Override
						public void run() {
							listener.onClientDisconnected(client);
						}
					});
				}
			}
		} catch (IOException e) {
			if (!closed) events.add(new Runnable() {
				@Override
				public void run() {
					listener.onDisconnected();
				}
			});
		}
	}

	private void send(int type, String to, byte[] data) {
		try {
			synchronized (out) {
				out.writeByte(type);
				if (to != null) out.writeUTF(to);
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			// the reader sees the closed connection and reports it
		}
	}

	private static InetSocketAddress address() throws IOException {
		return new InetSocketAddress(InetAddress.getByName(System.getProperty("galrora.localmp.host", "127.0.0.1")),
				Integer.getInteger("galrora.localmp.port", 47650));
	}

	/** Connects to the hub, starting one in this process when there is none. */
	private static Socket connect() throws IOException {
		try {
			return new Socket(address().getAddress(), address().getPort());
		} catch (IOException noHub) {
			try {
				startHub();
			} catch (IOException taken) {
				// another process started one meanwhile
			}
			return new Socket(address().getAddress(), address().getPort());
		}
	}

	/** Starts a hub on a daemon thread; fails when the address is taken. */
	static void startHub() throws IOException {
		final ServerSocket server = new ServerSocket();
		server.bind(address());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new Hub().serve(server);
			}
		}, "DebugLocalMultiplayer hub");
		thread.setDaemon(true);
		thread.start();
	}

	/** Runs a hub in the foreground. */
	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket();
		server.bind(address());
		System.out.println("Hub listening on " + address());
		new Hub().serve(server);
	}

	/** The meeting point: groups members into rooms and relays their messages. */
	private static final class Hub {
		private final Map<String, List<Member>> openRooms = new HashMap<String, List<Member>>();
		private int nextId;

		void serve(ServerSocket server) {
			while (true) {
				try {
					final Socket socket = server.accept();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							handle(socket);
						}
					}, "DebugLocalMultiplayer member");
					thread.setDaemon(true);
					thread.start();
				} catch (IOException e) {
					return;
				}
			}
		}

		private void handle(Socket socket) {
			Member member = null;
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				if (in.readByte() != JOIN) return;
				String key = in.readUTF() + "/" + in.readInt();
				int size = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
				member = join(socket, key, size);
				while (true) {
					int type = in.readByte();
					String to = type == SEND ? in.readUTF() : null;
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					synchronized (this) {
						for (Member other : member.room)
							if (other != member && (to == null || other.id.equals(to))) other.write(DATA, member.id, data);
					}
				}
			} catch (IOException e) {
				leave(member);
			}
		}

		private synchronized Member join(Socket socket, String key, int size) throws IOException {
			List<Member> room = openRooms.get(key);
			if (room == null) openRooms.put(key, room = new ArrayList<Member>());
			Member member = new Member("C" + (++nextId), socket, room);
			room.add(member);
			if (room.size() == size) {
				openRooms.remove(key);
				for (Member m : room)
					m.ready();
			}
			return member;
		}

		private synchronized void leave(Member member) {
			if (member == null) return;
			member.room.remove(member);
			if (member.ready)
				for (Member other : member.room)
					other.write(LEFT, member.id, null);
			try {
				member.socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static final class Member {
		final String id;
		final Socket socket;
		final List<Member> room;
		final DataOutputStream out;
		boolean ready;

		Member(String id, Socket socket, List<Member> room) throws IOException {
			this.id = id;
			this.socket = socket;
			this.room = room;
			out = new DataOutputStream(socket.getOutputStream());
		}

		void ready() {
			ready = true;
			try {
				out.writeByte(READY);
				out.writeUTF(id);
				out.writeInt(room.size());
				for (Member m : room)
					out.writeUTF(m.id);
				out.flush();
			} catch (IOException e) {
				// its reader reports the closed connection
			}
		}

		void write(int type, String from, byte[] data) {
			try {
				out.writeByte(type);
				out.writeUTF(from);
				if (data != null) {
					out.writeInt(data.length);
					out.write(data);
				}
				out.flush();
			} catch (IOException e) {
				// its reader reports the closed connection
			}
		}
	}

	public interface Listener {
		void onRoomReady(Room room);

		void onDisconnected();

		void onDataReceived(Client source, byte[] data);

		void onClientDisconnected(Client client);
	}

	public final class Room {
		private final Array<Client> clients = new Array<Client>();
		private Client localClient;

		public Array<Client> getClients() {
			return clients;
		}

		public Client getLocalClient() {
			return localClient;
		}

		public void sendDataTo(Client client, byte[] data) {
			send(SEND, client.id, data);
		}

		/** Sends to every other client of the room, never to this one. */
		public void sendDataToAll(byte[] data) {
			send(ALL, null, data);
		}
	}

	public static final class Client {
		private final String id;

		Client(String id) {
			this.id = id;
		}

		public String getClientId() {
			return id;
		}
	}
}
