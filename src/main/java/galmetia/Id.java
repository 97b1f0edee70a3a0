package galmetia;

/** An identifier handed to a platform service, such as a leaderboard id. */
public final class Id {
	private final String id;

	public Id (String id) {
		this.id = id;
	}

	@Override
	public String toString () {
		return id;
	}
}
