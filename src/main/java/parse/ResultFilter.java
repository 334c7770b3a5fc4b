package parse;

/**
 * 对请求结果做后处理
 */
public abstract class ResultFilter<I, O> {

    public abstract O filter(I content);
}
