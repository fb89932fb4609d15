/*
 * Evaluates an arithmetic expression string with BigDecimal and returns the result as plain text.
 * evaluate wraps the input in parentheses and keeps replacing the innermost parenthesised group
 * with the value that evaluateTokens computes for it. evaluateTokens uses tokenize to split a
 * group into operand and operator strings. It then reduces them in passes, in this order: '^', 's'
 * (square root of the operand that follows), '/', '*', and finally '+' and '-'. The tokenizer
 * keeps its counters and flags in fields of the one instance that evaluate creates for each call
 * and reuses for every group.
 */
package quick.nnkhire.quickpercentage;

import java.math.BigDecimal;
import java.math.BigInteger;

class ExpressionEvaluator {
    /**
     * Working values of the current reduction step; each step sets them afresh.
     */
    BigDecimal left;
    BigDecimal right;
    BigDecimal result;

    /**
     * These counts size the token array and are never reset. With several groups, a later array
     * can therefore be longer than its tokens, and the extra slots stay empty strings, which match
     * no operator check.
     */
    int numberCount;
    int operatorCount;

    /**
     * While lastWasOperator is true, a '-' is read as a sign rather than as subtraction; it starts
     * true so that a leading '-' is a sign.
     */
    boolean lastWasOperator;
    boolean pendingNegation;

    /**
     * Counts the first number of the first call; it is set false after that and never set true
     * again.
     */
    boolean atStart;

    ExpressionEvaluator(){
        left = new BigDecimal("0");
        right = new BigDecimal("0");
        result = new BigDecimal("0");

        numberCount = 0;
        operatorCount = 0;
        lastWasOperator = true;
        pendingNegation = false;
        atStart = true;
    }

    /**
     * Folds the root 's' at slot i and the operand after it into slot i and shifts the rest left
     * by one; returns the new token count.
     */
    private static int foldRoot(String[] tokens, int i, int tokens_n){
        // The result text comes from Double.toString, so s9 becomes "3.0" and s2 becomes
        // "1.4142135623730951". A negative operand gives NaN, which the BigDecimal constructor
        // rejects with a NumberFormatException.
        double exponentEval = Math.sqrt(Double.parseDouble(tokens[i+1]));
        BigDecimal exponentResult = new BigDecimal(exponentEval + "");
        exponentResult.setScale(10, BigDecimal.ROUND_DOWN);

        tokens[i] = exponentResult.toPlainString();
        tokens[i+1] = "";

        // The shift is by one because only the operand slot is used up: "2","*","s","9" with i=2
        // becomes "2","*","3.0".
        for(int k = i+1; k < tokens_n-1; k++){
            tokens[k] = "" + tokens[k+1];
            tokens[k+1] = "";
        }

        return tokens_n - 1;
    }

    /**
     * Tokens are reduced until the group's value is left in tokens[0]; tokenize skips the group's
     * parentheses. Once every 's' has been folded, operands sit at even indexes and operators at
     * odd ones. A leading 's' sits at index 0, which is why the root pass starts at 0 while the
     * other passes start at 1.
     */
    private String evaluateTokens(String s){
        StringBuffer expression = new StringBuffer("" + s);
        String[] tokens = tokenize(expression);

        int tokens_n = tokens.length;

        // Exponents
        int i = 1;
        while(i < tokens_n){
            // This is a while rather than an if because after a shift the next operator lands at
            // the same index. Chains therefore reduce left to right: 2^3^2 gives 8 and then 64.
            while(tokens[i].compareTo("^") == 0){
                // A root right after '^' is taken first, so "2^s9" is 2^3.
                if(tokens[i+1].compareTo("s") == 0)
                    tokens_n = foldRoot(tokens, i+1, tokens_n);
                // new BigDecimal(double) keeps every binary digit of the double, so a result that
                // is not whole, such as 2^0.5, becomes a long decimal.
                double exponentEval = Math.pow(Double.parseDouble(tokens[i-1]), Double.parseDouble(tokens[i+1]));
                BigDecimal exponentResult = new BigDecimal(exponentEval);
                // Past 2^53 a double skips whole numbers, so a whole power of a whole number is
                // raised exactly: 3^40 gives 12157665459056928801.
                if(Math.abs(exponentEval) > 0x1p53 && !Double.isInfinite(exponentEval)
                        && tokens[i-1].matches("-?\\d+") && tokens[i+1].matches("\\d+"))
                    exponentResult = new BigDecimal(tokens[i-1]).pow(Integer.parseInt(tokens[i+1]));
                exponentResult.setScale(10, BigDecimal.ROUND_CEILING);
                BigDecimal shortenedResult = new BigDecimal(exponentResult.toString());
                Boolean isWhole = true;
                try{
                    // Throws ArithmeticException when there is a nonzero fraction, so isWhole
                    // stays true only for whole values.
                    shortenedResult.toBigIntegerExact();
                }catch(Exception ex){
                    isWhole = false;
                }
                if(isWhole)
                    exponentResult = new BigDecimal(shortenedResult.toString());

                // The result replaces the left operand, the shift below covers the two emptied
                // slots, and tokens_n drops by two: "2","^","3","+","1" becomes "8","+","1".
                tokens[i-1] = exponentResult.toPlainString();
                tokens[i] = "";
                tokens[i+1] = "";

                // Shift the remaining tokens left over the consumed operator and operand
                for(int k = i; k < tokens_n-2; k++){
                    tokens[k] = tokens[k+2];
                    tokens[k+2] = "";
                }

                tokens_n -= 2;
            }
            i++;
        }

        // Square roots
        i = 0;
        // Because this pass runs after the exponent pass, "s4^2" takes the power first and gives
        // the root of 16, which is 4.0.
        while(i < tokens_n){
            while(tokens[i].compareTo("s") == 0){
                tokens_n = foldRoot(tokens, i, tokens_n);
            }
            i++;
        }

        // Division
        i = 1;
        // Every division is done before any multiplication, so 8*2/4 first reduces 2/4 to 0.5 and
        // then gives 8*0.5 = 4.0.
        while(i < tokens_n){
            while(tokens[i].compareTo("/") == 0){
                left = new BigDecimal(tokens[i-1]);
                right = new BigDecimal(tokens[i+1]);
                // Division is truncated to 10 places, so 1/3 gives 0.3333333333. Whole quotients
                // drop the scale, so 6/3 gives 2. A zero divisor throws ArithmeticException, which
                // reaches the catch in evaluate.
                result = left.divide(right, 10, BigDecimal.ROUND_DOWN);

                BigDecimal shortenedResult = new BigDecimal(result.toString());
                Boolean isWhole = true;
                try{
                    shortenedResult.toBigIntegerExact();
                }catch(Exception ex){
                    isWhole = false;
                }
                // setScale(0) cannot throw here because the fraction is zero. Otherwise trailing
                // zeros are stripped, so 1/4 gives 0.25 instead of 0.2500000000.
                if(isWhole)
                    result = result.setScale(0);
                else
                    result = left.divide(right, 10, BigDecimal.ROUND_DOWN).stripTrailingZeros();

                tokens[i-1] = result.toPlainString();
                tokens[i] = "";
                tokens[i+1] = "";

                for(int k = i; k < tokens_n-2; k++){
                    tokens[k] = tokens[k+2];
                    tokens[k+2] = "";
                }

                tokens_n -= 2;
            }
            i++;
        }

        // Multiplication
        i = 1;
        // A product keeps the scale of its factors, so 2*1.5 gives "3.0" in this pass.
        while(i < tokens_n){
            while(tokens[i].compareTo("*") == 0){
                left = new BigDecimal(tokens[i-1]);
                right = new BigDecimal(tokens[i+1]);
                result = left.multiply(right);

                BigDecimal shortenedResult = new BigDecimal(result.toString());
                Boolean isWhole = true;
                try{
                    shortenedResult.toBigIntegerExact();
                }catch(Exception ex){
                    isWhole = false;
                }
                if(isWhole)
                    result = new BigDecimal(shortenedResult.toString());

                tokens[i-1] = result.toPlainString();
                tokens[i] = "";
                tokens[i+1] = "";

                for(int k = i; k < tokens_n-2; k++){
                    tokens[k] = tokens[k+2];
                    tokens[k+2] = "";
                }

                tokens_n -= 2;
            }
            i++;
        }

        // Addition and subtraction
        i = 1;
        while(i < tokens_n){
            // '+' and '-' share one pass, so they apply left to right as written: 5-2+1 gives 4,
            // not 2.
            while(tokens[i].compareTo("+") == 0 || tokens[i].compareTo("-") == 0){
                left = new BigDecimal(tokens[i-1]);
                right = new BigDecimal(tokens[i+1]);

                if(tokens[i].compareTo("+") == 0)
                    result = left.add(right);
                else if(tokens[i].compareTo("-") == 0)
                    result = left.subtract(right);

                BigDecimal shortenedResult = new BigDecimal(result.toString());
                Boolean isWhole = true;
                try{
                    shortenedResult.toBigIntegerExact();
                }catch(Exception ex){
                    isWhole = false;
                }
                if(isWhole)
                    result = shortenedResult;

                tokens[i-1] = result.toPlainString();
                tokens[i] = "";
                tokens[i+1] = "";

                for(int k = i; k < tokens_n-2; k++){
                    tokens[k] = tokens[k+2];
                    tokens[k+2] = "";
                }

                tokens_n -= 2;
            }
            i++;
        }

        return tokens[0];
    }

    public String evaluate(String expression){
        StringBuffer expressionInBraces = new StringBuffer("(" + expression + ")");
        StringBuffer evaluatedExpInBrace = new StringBuffer(expressionInBraces.toString());

        int closeIndex = 0;
        int openIndex = 0;

        StringBuffer newBracedExpression;
        String currentBracedExpression;

        ExpressionEvaluator eval = new ExpressionEvaluator();

        try{
            // Each pass replaces the innermost parenthesised part with its value
            for (int i = 0; i < expressionInBraces.length(); i++) {

                // The first ')' closes an innermost group, and the last '(' before it opens that
                // same group.
                for (int j = 0; j < expressionInBraces.length(); j++) {
                    if (expressionInBraces.charAt(j) == ')') {
                        closeIndex = j;
                        break;
                    }
                }

                for (int j = 0; j <= closeIndex; j++) {
                    if (expressionInBraces.charAt(j) == '(') {
                        openIndex = j;
                    }
                }

                closeIndex++;
                currentBracedExpression = eval.evaluateTokens(expressionInBraces.substring(openIndex, closeIndex).toString());

                // The group's value is spliced in place of the group, so "(2*(1+2))" becomes
                // "(2*3)" after one pass.
                newBracedExpression = new StringBuffer(expressionInBraces.substring(0, openIndex) + currentBracedExpression +
                        expressionInBraces.substring(closeIndex, expressionInBraces.length()));

                // The loop bound is read from the shrinking buffer on every pass. For "2+3" the
                // buffer is "5", of length 1, after the first pass, so the loop ends at i=1
                // without reaching the catch.
                expressionInBraces = new StringBuffer(newBracedExpression.toString());
                evaluatedExpInBrace = newBracedExpression;
            }
        }catch(Exception e){
            // Once no ')' remains, the stale closeIndex can make charAt or substring throw, so
            // this catch serves as a normal exit. If the reduced text is not a number,
            // NumberFormatException leaves evaluate.
            BigDecimal resultString = new BigDecimal(evaluatedExpInBrace.toString());
            // Dividing by 1 at scale 10 and rounding down truncates the value to ten places. "6.0"
            // counts as whole and is returned as "6".
            BigDecimal roundOff = new BigDecimal(1);


            Boolean isWhole = true;
            try{
                resultString.toBigIntegerExact();
            }catch(Exception ex){
                isWhole = false;
            }
            if(isWhole){
                BigInteger int_result = resultString.divide(roundOff, 10, BigDecimal.ROUND_DOWN).toBigIntegerExact();
                return "" + int_result;
            }else{
                return resultString.divide(roundOff, 10, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
            }
        }
        // This line is reached only when the loop ends by its bound. The text is then returned as
        // reduced, without the catch's whole-number and ten-place formatting.
        return evaluatedExpInBrace.toString();
    }

    /**
     * Works in two passes with the same flag rules: the first counts tokens to size the array, and
     * the second fills the array. Parentheses, spaces and any other character that is not a digit,
     * '.', '-', '^', '/', '*', '+' or 's' are skipped. For example, "(5*-2)" gives "5","*","-2",
     * and "(5-2)" gives "5","-","2".
     */
    String[] tokenize(StringBuffer expression){
        int eq_len = expression.length();

        // First pass counts numbers and operators; the counters keep their values between calls
        for(int i = 0; i < eq_len; i++){
            if(expression.charAt(i) == '0' || expression.charAt(i) == '1' ||
                expression.charAt(i) == '2' || expression.charAt(i) == '3' ||
                expression.charAt(i) == '4' || expression.charAt(i) == '5' ||
                expression.charAt(i) == '6' || expression.charAt(i) == '7' ||
                expression.charAt(i) == '8' || expression.charAt(i) == '9' ||
                expression.charAt(i) == '.') {
                if (atStart) {
                    numberCount++;
                    atStart = false;
                }
                if (pendingNegation) {
                    numberCount++;
                }
                lastWasOperator = false;
                pendingNegation = false;
            }
            if(expression.charAt(i) == '-'){
                if (!lastWasOperator) {
                    operatorCount++;
                    lastWasOperator = true;
                    pendingNegation = true;
                } else {
                    if (pendingNegation)
                        numberCount++;
                    lastWasOperator = false;
                    pendingNegation = false;
                }
            }
            if(expression.charAt(i) == '^' ||
                    expression.charAt(i) == '/' || expression.charAt(i) == '*' || expression.charAt(i) == '+' ||
                    expression.charAt(i) == 's'){
                if (!pendingNegation){
                    if (!lastWasOperator){
                        operatorCount++;
                    }
                    lastWasOperator = true;
                    pendingNegation = true;
                } else {
                    if(pendingNegation && expression.charAt(i) != 's'){
                        operatorCount++;
                        lastWasOperator = true;
                        pendingNegation = true;
                    }else if(pendingNegation && expression.charAt(i) == 's'){
                        operatorCount++;
                        lastWasOperator = true;
                        pendingNegation = true;
                    }
                }
            }
        }

        String[] tokenList = new String[numberCount+operatorCount];
        int currentToken = 0;
        lastWasOperator = true;
        pendingNegation = false;

        for(int i = 0; i < numberCount+operatorCount; i++)
            tokenList[i] = "";

        // Second pass fills the tokens
        for(int i = 0; i < eq_len; i++){
            if(expression.charAt(i) == '0' || expression.charAt(i) == '1' ||
                    expression.charAt(i) == '2' || expression.charAt(i) == '3' ||
                    expression.charAt(i) == '4' || expression.charAt(i) == '5' ||
                    expression.charAt(i) == '6' || expression.charAt(i) == '7' ||
                    expression.charAt(i) == '8' || expression.charAt(i) == '9' ||
                    expression.charAt(i) == '.') {
                // Digits after an operator step to a new slot, while consecutive digits are
                // appended to the same token.
                if(pendingNegation)
                    currentToken++;
                tokenList[currentToken] += expression.charAt(i);
                lastWasOperator = false;
                pendingNegation = false;
            }
            if(expression.charAt(i) == '-'){
                if (!lastWasOperator) {
                    // A binary '-' goes into the next slot and currentToken jumps past it to the
                    // right operand's slot, so the digits that follow are appended there directly.
                    tokenList[currentToken+1] += expression.charAt(i);
                    currentToken+=2;
                    lastWasOperator = true;
                } else {
                    if (pendingNegation)
                        currentToken++;
                    tokenList[currentToken] += expression.charAt(i);
                    lastWasOperator = false;
                    pendingNegation = false;
                }
            }
            if(expression.charAt(i) == '^' || expression.charAt(i) == '/' ||
                    expression.charAt(i) == '*' || expression.charAt(i) == '+' ||
                    expression.charAt(i) == 's'){
                if (!pendingNegation){
                    if (!lastWasOperator){
                        currentToken++;
                    }
                    tokenList[currentToken] += expression.charAt(i);
                    lastWasOperator = true;
                    pendingNegation = true;
                } else {
                    if(pendingNegation && expression.charAt(i) != 's'){
                        // A second operator in a row overwrites the one before it, so "2*+3"
                        // computes 2+3, and the slot counted for it is left empty at the end.
                        tokenList[currentToken] = "" + expression.charAt(i);
                        lastWasOperator = true;
                        pendingNegation = true;
                    }else if(pendingNegation && expression.charAt(i) == 's'){
                        // A root after an operator gets its own slot, so "2*s9" gives
                        // "2","*","s","9".
                        currentToken++;
                        tokenList[currentToken] += expression.charAt(i);
                        lastWasOperator = true;
                        pendingNegation = true;
                    }
                }
            }
        }

        return tokenList;
    }
}
