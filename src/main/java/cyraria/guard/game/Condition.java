/*
 * Evaluates a comparison or logical expression tree read from a byte stream and yields 1 for true
 * and 0 for false. read fills left, op and right in stream order. readOperand recurses into a
 * nested Condition when an operand is tagged 2, so expressions such as (a < b) && (c == d) form a
 * tree. getValue dispatches on op to one eval method, which asks both children for their values on
 * every call, so results follow whatever the operands hold at that moment.
 */
package cyraria.guard.game;

public class Condition implements Tickable  //条件求值器
{
    Tickable left, right;                           //左，右操作数
    int op;                                          //操作符

    /**
     * These final fields hold constant values, which is what lets getValue and toString use them
     * as switch case labels.
     */
    public final int opEqual = 0;			//相等
    public final int opNotEqual = 1;		//不相等
    public final int opLess = 2;			//小于
    public final int opLessEqual = 3;		//小于等于
    public final int opGreater = 4;			//大于
    public final int opGreaterEqual = 5;	//大于等于
    public final int opAnd = 6;				//与(and)
    public final int opOr = 7;				//或(or)

    @Override
    public int getValue() {
        // Unknown op codes fall through to default and yield 0, that is false.
        int re = 0;
        switch (op) {
            case opEqual:			//相等
                re = evalEqual();
                break;
            case opNotEqual:		//不相等
                re = evalNotEqual();
                break;
            case opLess:			//小于
                re = evalLess();
                break;
            case opLessEqual:		//小于等于
                re = evalLessEqual();
                break;
            case opGreater:			//大于
                re = evalGreater();
                break;
            case opGreaterEqual:	//大于等于
                re = evalGreaterEqual();
                break;
            case opAnd:				//与(and)
                re = evalAnd();
                break;
            case opOr:				//或(or)
                re = evalOr();
                break;
            default:
                break;
        }
        return re;
    }

    @Override
    public void read(ByteReader r) {
        // Stream order is left operand, then a short op code, then right operand; reading in any
        // other order would misalign every later field.
        left = readOperand(r);
        op = r.readShort();
        right = readOperand(r);
    }

    public int evalEqual() {
        System.out.println("Condition:" + left.getValue() + ":" + right.getValue());
        return left.getValue() == right.getValue() ? 1 : 0;
    }


    public Tickable readOperand(ByteReader r) {
        Tickable ticker;
        // Each operand starts with a short type tag, and the chosen object then reads its own
        // body, so a nested Condition consumes its whole left-op-right layout before the caller
        // continues.
        short type = r.readShort();
        // 类型 2 表示嵌套条件
        if (type == 2) {
            ticker = new Condition();
        } else {
            ticker = new Operand(type);
        }
        ticker.read(r);
        return ticker;
    }

    public int evalNotEqual() {
        return left.getValue() != right.getValue() ? 1 : 0;
    }

    public int evalLess() {
        return left.getValue() < right.getValue() ? 1 : 0;
    }


    public int evalLessEqual() {
        return left.getValue() <= right.getValue() ? 1 : 0;
    }


    public int evalGreater() {
        return left.getValue() > right.getValue() ? 1 : 0;
    }


    public int evalGreaterEqual() {
        return left.getValue() >= right.getValue() ? 1 : 0;
    }


    public int evalAnd() {
        // Only values above 0 count as true, so negative operands are false; && skips the right
        // getValue when left is not positive, e.g. left 0, right 7 gives 0 without reading right.
        return left.getValue() > 0 && right.getValue() > 0 ? 1 : 0;
    }


    public int evalOr() {
        // Likewise || returns 1 as soon as left is positive, and right is read only when left is 0
        // or negative.
        return left.getValue() > 0 || right.getValue() > 0 ? 1 : 0;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(left.toString());
        s.append(' ');
        switch (op) {
            case opEqual:			//相等
                s.append("==");
                break;
            case opNotEqual:		//不相等
                s.append("!=");
                break;
            case opLess:			//小于
                s.append("<");
                break;
            case opLessEqual:		//小于等于
                s.append("<=");
                break;
            case opGreater:			//大于
                s.append(">");
                break;
            case opGreaterEqual:	//大于等于
                s.append(">=");
                break;
            case opAnd:				//与(and)
                s.append("&&");
                break;
            case opOr:				//或(or)
                s.append("||");
                break;
            default:
                // An unrecognised code prints as OP(n), e.g. OP(9), so a bad op stays visible when
                // the tree is dumped.
                s.append("OP(" + op + ")");
                break;
        }
        s.append(' ');
        s.append(right.toString());
        return s.toString();
    }

}
