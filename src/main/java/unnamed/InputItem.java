package unnamed;

import java.util.Vector;

public final class InputItem extends FormItem {

	String prompt;
	String value;
	int minLength;
	int maxLength;
	Vector values = new Vector();

}
