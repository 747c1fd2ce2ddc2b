/*
 * Prints a fixed version string to standard output when run standalone.
 */
package air.jp.boi.pocketKnights;

public class GetVersionCode {
	public static void main(String args[]){
		String VERSION = "2.0.54";
		System.out.println(VERSION);
	}
}
