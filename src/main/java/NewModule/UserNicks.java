/*
 * Callback that receives the nicknames resolved for chat IDs, in the requested order.
 */
package NewModule;

import java.util.ArrayList;

/**
 * 通过环信ID获取昵称的回调函数
 */
public interface UserNicks {

     void getUserNicks(ArrayList<String> userNicks);

}
