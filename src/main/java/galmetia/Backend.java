package galmetia;

import galmetia.thirdparty.ShareInterface;

/** The platform services an application is given; on the desktop, sharing prints the text. */
public class Backend {
	public final ShareInterface share;

	public Backend () {
		this(new ShareInterface.Universal());
	}

	public Backend (ShareInterface share) {
		this.share = share;
	}
}
