/*
 * Keeps a scrolling window of list entries taken either from a byte buffer or from a Vector
 * source. parse records the offset of each indexed record in indexes and pre-decodes some kinds
 * into elements. getItemAt then yields one entry per position, and loadRange copies the entries
 * whose index falls in a range into items, kept in ascending order. move shifts that window by
 * loading the new range before dropping the old one, selectNext walks current through items, and
 * scroll combines the two. indexes is tested before source everywhere, so parsed data wins
 * whenever both are set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemList extends Sprite implements PacketHandler { // 列表控件

    public Vector items=new Vector(5); // 列表项集合
    /**
     * Entries decoded during parse for kinds that matchesKind accepts; getItemAt hands these out
     * instead of decoding them again.
     */
    public Vector elements; // 元素集合
    public Vector source; // 数据源集合
    public ViewItem element; // 列表元素
    /**
     * Index of the first entry of the loaded window, or -1 when nothing has been loaded; move uses
     * -1 to trigger its first load.
     */
    public int cursor=-1; // 光标位置
    /**
     * Position where the next loadRange walk starts; after a successful load it holds the position
     * of the last entry added.
     */
    public int firstIndex=0; // 首项索引
    /**
     * One past the last loaded index, plus one more when the loaded tail is not the final entry,
     * so move can step past it.
     */
    public int itemCount; // 项目数量
    public boolean hasPrev; // 是否有前一页
    public boolean hasNext; // 是否有后一页
    
    private Object current; // 当前选中
    
    public Widget renderer; // 渲染器
    public boolean dirty=false; // 是否脏
    /**
     * Byte buffer that indexes point into; it is assigned only after parse succeeds.
     */
    public byte[] data=null; // 数据
    /**
     * Offset of the key byte of each indexed record in data, by position; null in source mode.
     */
    public int[] indexes; // 元素索引数组
    
    public ItemList(){ // 构造函数
    }
    
    public Object getCurrent(){ // 获取当前选中
        return current;
    }

    /**
     * On failure the list stays in its reset state, because parse assigns indexes only when it
     * succeeds.
     */
    public boolean handleData(int tag,byte[] dataArray,int byteOffset,int byteCount){ // 处理数据
		reset(); // 重置列表
		if (!parse(dataArray, byteOffset, byteCount, PARSE_ALL)) { // 解析数据
			return false;
		}
		data=dataArray; // 设置数据
		return true;
    }

    /**
     * Reparses new data while keeping the view. It remembers the index of current and of the first
     * and last loaded entries, reloads that same index range from position 0, then selects the
     * first selectable entry whose index is at least the old current one. With no previous
     * selection currentId stays -1, so the first selectable entry is chosen.
     */
    public boolean reload(byte[] dataArray, int byteOffset, int byteCount){ // 重新加载
    	int currentId=-1;
        int lastId= 0;
        int firstId=0;
        if(current!=null){ // 如果当前不为空
        	currentId= indexOf(current); // 获取当前索引
        }
    	if(items.size()>0){ // 如果项目数量大于0
    		firstId=((ViewItem )items.elementAt(0)).index; // 获取第一个索引
    		lastId=((ViewItem )items.elementAt(items.size()-1)).index; // 获取最后一个索引
    	}
		// The window bounds are read before this point because reset releases and empties items.
		reset(); // 重置列表
        if(!parse(dataArray, byteOffset, byteCount, PARSE_ALL)){ // 解析数据
            return false;
        }
        data=dataArray; // 设置数据
        current=null; // 清空当前
        loadRange(firstId, lastId, true); // 加载范围
        for (int i = 0; i < items.size(); i++) { // 遍历项目
			ViewItem element = (ViewItem )items.elementAt(i);
        	if(element.index >= currentId && isSelectable(element)){ // 如果可选择
        		if(current==null){ // 如果当前为空
        			current=element; // 设置元素
        		}
        	}
        }
        if(items.size()>0){ // 如果项目数量大于0
        	cursor=((ViewItem )items.elementAt(0)).index; // 设置光标
        }else{
        	cursor=-1; // 设置光标
        }
        return true;
    }
    
    public boolean setSource(Vector dataSource){ // 设置数据源
        reset(); // 重置列表
        source=dataSource; // 设置数据源
        return true;
    }
    
    /**
     * Releases each entry that is a BaseEventHandler, then empties the Vector itself; a null
     * collection is ignored.
     */
    private void disposeItems(Vector collection){ // 释放项目集合
    	if(collection!=null){ // 如果集合不为空
			int i = 0;
			while(i<collection.size()){ // 遍历集合
            Object item=collection.elementAt(i);
            if(item instanceof BaseEventHandler){
            	((BaseEventHandler)item).release();
                }
				i++;
            }
            collection.removeAllElements();
        }
    }

    /**
     * source is left untouched, so a list fed by setSource keeps its data source across reset.
     */
    public void reset(){ // 重置列表
        itemCount=0;
        data=null;
        indexes=null;
        cursor=-1;
        current=null;
        disposeItems(items);
        disposeItems(elements);
        elements=null;
        firstIndex=0;
        hasNext=false;
        hasPrev=false;
        element=null;
    }
    
    public void release(){ // 释放列表
        reset(); // 重置
        items=null; // 清空项目
        elements=null; // 清空元素
        renderer=null; // 清空渲染器
        super.release(); // 调用父类释放
    }
    
	/**
	 * Shifts the window of offset entries by v. With reverse true the window moves toward higher
	 * indexes, otherwise toward lower ones, and cursor names the first index of the window.
	 * Loading runs before unloading, so if loadRange fails the cursor is left alone and nothing is
	 * unloaded.
	 */
	public boolean move(int v,boolean reverse,int offset){ // 移动列表
        int nextCursor;
        int unloadFrom;
        int unloadTo;
        int loadFrom;
        int loadTo;
        // First call: load indexes 0 to offset-1, walking upward.
        if(cursor==-1){ // 如果光标为-1
            nextCursor=0; // 设置下一个光标
            unloadFrom=-1; // 设置卸载起始
            unloadTo=-1; // 设置卸载结束
            loadFrom=0;
            loadTo=offset-1;
            reverse= true;
        } else if (reverse) { // 反向移动
            nextCursor = cursor + v; // 计算下一个光标
            if (nextCursor >= itemCount) { // 如果超出范围
                return false;
            }
            unloadFrom = cursor; // 设置卸载起始
            unloadTo = nextCursor - 1; // 设置卸载结束
            // Starting at cursor+offset skips indexes already shown; when v exceeds offset the
            // load starts at nextCursor instead, e.g. cursor 0, v 7, offset 5 loads 7..11.
            loadFrom = (cursor + offset) < nextCursor ? nextCursor : cursor + offset;
            loadTo = nextCursor + offset - 1;
        } else { // 正向移动
            nextCursor = cursor - v; // 计算下一个光标
            if (nextCursor < 0) { // 如果小于0
                nextCursor = 0;
            }
            unloadFrom = nextCursor + offset;
            unloadTo = cursor + offset - 1;
            loadFrom = nextCursor;
            loadTo = nextCursor + offset - 1;
            if (loadTo > cursor - 1) { // 如果加载结束超过光标前一项
                loadTo = cursor - 1;
            }
        }
        if (!loadRange(loadFrom, loadTo,reverse)) { // 加载范围
            return false;
        }
        cursor=nextCursor; // 设置光标
        removeRange(unloadFrom, unloadTo); // 卸载范围
        return true;
    }
    
    /**
     * Both option bits: bit 1 passes this list as the read target for key-16 records, and bit 2
     * indexes the remaining records.
     */
    private static final int PARSE_ALL=3; // 解析所有
    
    /**
     * Number of positions: the parsed record count in byte mode, the Vector size in source mode,
     * otherwise 0.
     */
    private int count(){ // 获取数据数量
        if(indexes!=null){ // 如果索引不为空
            return indexes.length; // 返回索引长度
        } else if (source != null) { // 如果数据源不为空
            return source.size(); // 返回数据源大小
        }
        return 0;
    }
    
    /**
     * Linear search of the pre-decoded entries by id; returns null when none matches or nothing
     * was pre-decoded.
     */
    public ViewItem findElement(int index){ // 查找元素
        if(elements==null){ // 如果元素为空
            return null;
        }
        int i=0;
        while(i<elements.size()){ // 遍历元素
            ViewItem element=(ViewItem)elements.elementAt(i);
            if(element.id==index){ // 如果索引相等
                return element;
            }
			i++;
        }
        return null;
    }
    
    /**
     * In byte mode, kinds that matchesKind rejects are decoded now into the caller's item, while
     * accepted kinds were already decoded by parse and come from findElement. A negative length
     * from readItem yields null, which makes loadRange stop with false. In source mode an
     * out-of-range position yields null.
     */
    private Object getItemAt(int index, ViewItem item){ // 获取指定索引项目
        if(indexes!=null){
            int ptr=indexes[index];
            byte key=data[ptr];
            if(!ViewItem.matchesKind(this, index, key)){ // 如果不匹配
            	int off=ViewItem.readItem(key, data, ptr+1, item, index);
                if(off<0){
                	return null;
                }
                return item;
            }
            return findElement(index); // 查找元素
        } else if (source != null) { // 如果数据源不为空
        	return index >= 0 && index < source.size() ? source.elementAt(index) : null;
        }
        return null;
    }

    /**
     * In byte mode this returns the ViewItem's own index field, not its position; any other object
     * gives -1.
     */
    public int indexOf(Object element){ // 获取元素索引
    	if(indexes!=null){
	    	if(element instanceof ViewItem){
		    	return ((ViewItem )element ).index;
	    	}
	    	return -1;
    	}else if(source!=null){
    		return source.indexOf(element);
    	}
        return -1;
    }
    
    /**
     * With neither indexes nor source set, every entry counts as the last one.
     */
    public boolean isLast(Object list){ // 是否最后一项
    	if(indexes!=null){
    		return ((ViewItem )list ).id==indexes.length-1;
    	}else if(source!=null){
    		return list==source.elementAt(source.size()-1);
    	}
    	return true;
    }
    
    /**
     * Byte mode: selectable when the entry has data and its type is not 14, or when its type is
     * 17. Source mode: every entry is selectable.
     */
    private boolean isSelectable(Object item){ // 是否可选中
    	if(indexes!=null){
	    	if(item instanceof ViewItem){
	    		ViewItem elm=(ViewItem )item;
	    		if((elm.data!=null && elm.type !=14) || elm.type ==17){
	    			return true;
	    		}
	    		return false;
	    	}
	    	return false;
    	}else if(source!=null){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Walks positions from firstIndex, upward when reverse is true and downward otherwise, adding
     * each entry whose indexOf lies in [begin, end]. Upward adds are appended and downward adds
     * are inserted at the front, so items stays in ascending order. Entries before the range are
     * skipped, and the walk stops at the first entry past it. Returns true when at least one entry
     * was added.
     */
    public boolean loadRange(int begin, int end, boolean reverse){ // 加载范围
        // Scratch ViewItem for on-demand decoding; once an entry is kept, a fresh one replaces it
        // so the kept object is not overwritten or released.
        ViewItem element = indexes!=null?new ViewItem():null;
        int idx=firstIndex;
        int firstId=0;
        boolean result=false;
        while(idx>=0 && idx<count()){
        	if(element!=null){
        		element.release();
        	}
        	Object item= getItemAt(idx, element);
            if(item == null){ // 如果项目为空
                // A failed read returns at once, leaving itemCount, firstIndex and the page flags
                // as they were.
                return false;
            }
            int itemIndex= indexOf(item);
            if(itemIndex>=begin && itemIndex<=end){ // 如果索引在范围内
            	if(reverse){ // 如果反向
            		items.addElement(item);
            	}else{
            		items.insertElementAt(item, 0);
            	}
            	if(element!=null){ // 如果元素不为空
            		element =new ViewItem();
                }
            	result=true;
                firstId=idx;
            }else if((reverse?itemIndex>end:itemIndex<begin)){ // 如果超出范围
                break;
            }
            if(element!=null){
            	element.release();
            }
            idx+=reverse?1:-1;
        }
        if(items.size()>0){ // 如果项目不为空
            Object item= items.elementAt(items.size()-1);
            // If the last loaded entry has index 9 and is not the final one, itemCount becomes 11,
            // which leaves room for move to advance.
            if(isLast(item)){ // 如果最后项
            	itemCount=indexOf(item)+1;
            }else{
            	itemCount=indexOf(item)+2;
            }
        }
        if(result){ // 如果结果为真
        	firstIndex=firstId;
            // With 10 positions and reverse true, firstIndex 4 gives b true, but firstIndex 9
            // gives false.
            boolean b= firstIndex>=(reverse?0:1) && firstIndex<count()-1; // 判断索引范围
            if(reverse){
            	hasPrev=b;
            	hasNext= begin>0;
            }else{
            	hasNext=b;
            	hasPrev=true;
            }
        }
        return result;
    }
    
    /**
     * Removes entries whose index lies in [begin, end]; in byte mode each removed ViewItem is
     * released unless matches(this) holds. An empty range such as 5..4 removes nothing.
     */
    private void removeRange(int begin,int end){ // 移除范围
    	int i=0;
    	while(i<items.size()){
    		int idx= indexOf(items.elementAt(i));
    		if(idx>=begin && idx<=end){
   				if(indexes!=null){
   					ViewItem item=(ViewItem )items.elementAt(i);
   					if(!item.matches(this)){
   						item.release();
   					}
   				}
   				items.removeElementAt(i);
   				// Steps back so that the element which shifted into slot i is checked next.
   				i--;
    		}
    		i++;
    	}
    }

    /**
     * Moves current to the next selectable entry in items, going upward when reverse is true. If
     * current is null or no longer in items, the search starts just outside the matching end.
     * Returns false at the edge of items without changing current.
     */
    public boolean selectNext(boolean reverse){ // 选择下一个
        int selectedIndex;
        if(current==null){
            selectedIndex=-1;
        }else{
            selectedIndex=items.indexOf(current);
        }
        if(selectedIndex==-1){
            selectedIndex= reverse?-1:items.size();
        }
        while(true){
            selectedIndex+=reverse?1:-1;
            if(selectedIndex<0 || selectedIndex>=items.size()){
                return false;
            }
            Object item=items.elementAt(selectedIndex);
            if(isSelectable(item)){
                current=item;
                return true;
            }
        }
    }
    
    /**
     * Works like selectNext but only across neighbours that share current's index. It returns
     * false at the first entry with a different index, or when current is not in items.
     */
    public boolean selectNextSame(boolean reverse){ // 选择下一个相同的
        int selectedIndex= items.indexOf(current);
        if(selectedIndex>=0){
            int lastSel= indexOf(current);
            while(true){
                selectedIndex+=reverse?1:-1;
                if(selectedIndex<0 || selectedIndex>=items.size()){
                    return false;
                }
                Object item= items.elementAt(selectedIndex);
                if(indexOf(item)!=lastSel){
                    return false;
                }
                if(isSelectable(item)){
                    current=item;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Tries to move the selection inside the loaded window first; only if that fails does it shift
     * the window by v and select again.
     */
    public void scroll(int v,boolean reverse,int offset){ // 滚动列表
    	if(!selectNext(reverse)){ // 如果选择下一个失败
    		if(move(v, reverse, offset)){ // 移动列表
    			selectNext(reverse); // 选择下一个
    		}
    	}
    }

    /**
     * Reads records made of one key byte plus a body whose length readItem returns, and a negative
     * length fails the parse. Key-14 and key-16 records are read but not indexed. Any other record
     * with a positive length has its key offset stored, while zero-length records are passed over.
     * start is compared with length as an absolute position in the array, and at most 120 records
     * are indexed. Example: a key-14 record whose body is 3 bytes fills offsets 0..3, so a
     * following indexed record gives indexes {4}.
     */
    public boolean parse(byte[] source,int start, int length,int opts){ // 解析数据
    	int sum=0;
        int[] buffer=new int[120];
        while(start<length && sum<buffer.length){
            byte key=source[start];
            int len=0;
            start++;
            if(key==14){ // 如果类型为14
                len=ViewItem.readItem(key, source, start, null,-1);
            }else{
                if(key==16){ // 如果类型为16
                    if((opts&1)!=0){
                    	len=ViewItem.readItem(key, source, start, this,-1);
                    }else{
                    	len=ViewItem.readItem(key, source, start, null,-1);
                    }
                }else{
                    if((opts&2)==0){
                        // Without bit 2, parsing ends here successfully but indexes is left
                        // unassigned.
                        return true;
                    }
                    // Kinds that matchesKind accepts are decoded now and kept in elements; the
                    // others only have their offset recorded.
                    ViewItem clip=ViewItem.matchesKind(this, sum, key)?new ViewItem():null;
                    len=ViewItem.readItem(key, source, start, clip, sum);
                    if(len>0){
                        if(clip!=null){
                            if(elements==null){
                                elements=new Vector();
                            }
                            elements.addElement(clip);
                        }
                        buffer[sum]=start-1;
                        sum++;
                    }
                }
            }
			if (len < 0) {
				return false;
			}
            start+=len;
        }
        indexes=new int[sum];
        System.arraycopy(buffer, 0, indexes, 0, sum);
        buffer=null;
        return true;
    }
    
    public void onKeyReleased(int v){ // 松开按键
    }
    
    public void onKeyPressed(int v){ // 按下按键
    }
    
    public void paint(Graphics g){ // 绘制列表
        // The renderer is fetched lazily from ObjectStorage on first paint, and only when
        // backgroundId is nonzero.
        if(renderer==null && backgroundId!=0){
            renderer= ObjectStorage.getDrawable(backgroundId);
        }
        if(renderer!=null){
        	renderer.paint(g, 0, 0);
        }
    }
}
