/*
 * Callback that receives each scene item a moving MoveAction would overlap, with that sprite.
 */
package unnamed;

/** 用来进行具体对象OnCollision处理的接口*/
public interface ItemVisitor {
    public boolean visit(MoveAction spr,Object sceneItem);
}
