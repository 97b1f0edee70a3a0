/*
 * Declares a share action; the Universal fallback only prints the text to standard output.
 */
package galmetia.thirdparty;

public interface ShareInterface {

	public void share(String string);

	public final static class Universal implements ShareInterface {

		@Override public void share(String string) {
			System.out.println("Share: '"+string+"'");

		}

	}

}
