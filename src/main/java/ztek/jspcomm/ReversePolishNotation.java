/*
 * Converts an infix expression to postfix with the shunting-yard method, reading one character at
 * a time. Operators go on a Stack of one-character strings and move to the output by priority.
 * Runs of other characters, spaces included, form one operand, and output items are separated by
 * single spaces, so 12+3 gives 12 3 +. The result builds up in the outputString field, so a second
 * convert on the same object appends to the first result.
 */
package ztek.jspcomm;

import java.util.Stack;

// -------------------------------------------------------------------------------------------
//  CLASS:  ReversePolishNotation
//  DECR:   将表达式转为逆向波兰表达式
// -------------------------------------------------------------------------------------------

public class ReversePolishNotation {

    String inputString;
    String outputString = "";


    public ReversePolishNotation(String express) {
        inputString = express;

    }
    
     /**
      * ( ranks lowest at 1, so no operator pops past an open bracket. Any other string, including
      * the empty string used for an empty stack, gets -1 and stops popping.
      */
     private int priority(String s) {
        int operatorPriority = -1;

        if (s.equals("(")) {
            operatorPriority = 1;
        } else if (s.equals("+")) {
            operatorPriority = 2;
        } else if (s.equals("-")) {
            operatorPriority = 2;
        } else if (s.equals("*")) {
            operatorPriority = 3;
        } else if (s.equals("/")) {
            operatorPriority = 3;
        } else if (s.equals("^")) {
            operatorPriority = 4;
        }

        return operatorPriority;
     }
    
    public String convert(){
        Stack myStack = new Stack();
        String topOfStack = "";
        int len = inputString.length()-1;
        
        System. out.println   ("len:"+len) ;

        for (int i = 0; i <= len; i++) {
            String nextCharacter = inputString.substring(i,i+1);

            // Pops operators to the output until the matching ( is reached; neither bracket is
            // written.
            if (nextCharacter.equals(")")) {
                topOfStack = (String)myStack.pop();

                while(!topOfStack.equals("(")){
                   
                    if ( outputString.charAt(outputString.length()-1) != ' ' )
                       outputString = outputString + " " ;
                    outputString = outputString + topOfStack;
                    topOfStack = (String)myStack.pop();
                }
            }
            else if (nextCharacter.equals("(")){
                myStack.push(nextCharacter);
            } 
            else if(nextCharacter.equals("+") || nextCharacter.equals("-") || nextCharacter.equals("*")
                    || nextCharacter.equals("/") || nextCharacter.equals("^")){

                // The loop below pops operators of equal or higher priority, which makes + - * /
                // left-associative: a-b-c gives a b - c -. The ^ exception keeps an equal ^ on the
                // stack, so a^b^c gives a b c ^ ^.
                if (!myStack.empty()){
                    topOfStack = (String)myStack.peek();
                }

                // '^' 右结合: 连续的乘方不先弹出栈顶的 '^'
                while(priority(nextCharacter) <= priority(topOfStack) && !(nextCharacter.equals("^") && topOfStack.equals("^"))){
                    if (!myStack.empty()){
                        topOfStack = (String)myStack.pop();
                    }

                    if ( outputString.charAt(outputString.length()-1) != ' ' )
                      outputString = outputString + " " ;
                    
                    outputString = outputString + topOfStack;
                    
                    if (!myStack.empty()){
                        topOfStack = (String)myStack.peek();
                    }


                    if (myStack.empty()){
                        topOfStack = "";
                    }

                }//end of while

                // Example a+b*c: + is pushed onto an empty stack, * is pushed above the lower +,
                // and the final drain gives a b c * +.
                myStack.push(nextCharacter);
                // 运算符后的操作数另起一项
                if (outputString.length() > 0 && outputString.charAt(outputString.length()-1) != ' ')
                    outputString = outputString + " " ;

            }
            else{
                outputString = outputString + nextCharacter;
            }

        }//end of for

        // Leftover operators leave from the top, so the most recently pushed one is written first.
        while(!myStack.empty()){
            topOfStack = (String)myStack.pop();

            if ( outputString.charAt(outputString.length()-1) != ' ' )
                outputString = outputString + " " ;
            outputString = outputString + topOfStack;
        }

        System.out.println(outputString);
        
        return(outputString);
    }

}
