/*
 * Extends javaluator's double evaluator with a one-argument exp function, added once to static
 * parameters that every instance is built from.
 */
package ruler.test;

import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Parameters;

import java.util.Iterator;

/**
 * javaluator's DoubleEvaluator (^, sin, ln, pi, variables, ...) with the one function it lacks,
 * exp.
 */
public class ExpressionEvaluator extends DoubleEvaluator {
	private static final Function EXP = new Function("exp", 1);
	private static final Parameters PARAMETERS = DoubleEvaluator.getDefaultParameters();
	static {
		PARAMETERS.add(EXP);
	}

	public ExpressionEvaluator() {
		super(PARAMETERS);
	}

	@Override
	protected Double evaluate(Function function, Iterator<Double> arguments, Object context) {
		// EXP is matched by identity, so only that Function object goes to Math.exp; every other
		// function goes to the default evaluator.
		return function == EXP ? Math.exp(arguments.next()) : super.evaluate(function, arguments, context);
	}
}
